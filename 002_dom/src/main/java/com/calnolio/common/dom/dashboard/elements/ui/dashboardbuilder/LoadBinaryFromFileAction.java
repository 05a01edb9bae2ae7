/*
 * Swing action that loads a file chosen on the dashboard into a binary element. It reads a FileURI
 * from the file-name element of the action element's container, converts the named file to a
 * Binary and stores it under the container's binary element, then reports the outcome in a message
 * dialog.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.uri.FileURI;
import ln.base_util.StringUtil;

public class LoadBinaryFromFileAction extends AbstractAction {

    private final ActionElement actionElement;
    private final DashboardUIContext context;

    public LoadBinaryFromFileAction(ActionElement actionElement, DashboardUIContext context) {
        this.actionElement = actionElement;
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The file-name value must be a FileURI; a null or different value throws and ends in
            // the generic failure message below.
            FileURI fileUri = (FileURI) context.getDataProvider().getValue(this.actionElement.getBinaryFileElementContainer().getFileNameElement().getElementID());
            String fileName = fileUri.getPath().stringValue();
            // An empty path counts as no file chosen and is reported without touching the binary
            // element.
            if (!StringUtil.isEmpty(fileName)) {
                File file = new File(fileName);

                // The file goes through DataUtil for the Binary user-defined type and then
                // Binary.TYPE.convert before it is written to the provider.
                context.getDataProvider().setValue(this.actionElement.getBinaryFileElementContainer().getBinaryElement().getElementID(), Binary.TYPE.convert(DataUtil.convertValue(UserDefinedDataType.valueOf(Binary.TYPE), file)));

                LNOptionPane.showInformationMessage(context.getUIContext().getUiContainer(),
                        UIText.DE("Datei laden"), UIText.DE("Die Datei wurde erfolgreich geladen."));
            } else {
                LNOptionPane.showErrorMessage(context.getUIContext().getXWindow(), UIText.DE("Datei laden"),
                        UIText.DE("Datei nicht gefunden! Bitte wählen Sie eine Datei!"));
            }
        } catch (Exception ex) {
            // Any exception from reading, converting or storing shows one generic failure message;
            // the exception's own text is not shown.
            LNOptionPane.showErrorMessage(context.getUIContext().getXWindow(), UIText.DE("Datei laden"),
                    UIText.DE("Das Laden der Datei ist fehlgeschlagen!"));
        }
    }
}
