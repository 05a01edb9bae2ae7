/*
 * Swing action that writes the bytes of a dashboard binary element to the file named by the
 * file-name element of the same container. Both values are read from the data provider. An empty
 * file name is reported as an error; otherwise the bytes are written and either a success message
 * or the IOException's message is shown.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.uri.FileURI;
import ln.base_util.StringUtil;

public class SaveBinaryToFileAction extends AbstractAction {

    private final ActionElement actionElement;
    private final DashboardUIContext context;

    public SaveBinaryToFileAction(ActionElement actionElement, DashboardUIContext context) {
        this.actionElement = actionElement;
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Binary value = (Binary) context.getDataProvider().getValue(this.actionElement.getBinaryFileElementContainer().getBinaryElement().getElementID());
        // The binary value and file name are both read before the empty-name check, so the bytes
        // are fetched even when nothing gets written.
        byte[] bytes = value.getBytes();
        FileURI fileUri = (FileURI) context.getDataProvider().getValue(this.actionElement.getBinaryFileElementContainer().getFileNameElement().getElementID());
        String filename = fileUri.getPath().stringValue();

        // Only the empty-name case sets errorMsg; write failures report themselves inside the
        // catch.
        Data errorMsg = null;
        if (StringUtil.isEmpty(filename)) {
            errorMsg = UIText.DE("Datei nicht gefunden! Bitte wählen Sie eine Datei!");
        } else {
            File file = new File(filename);
            UIContainer uiContainer = context.getUIContext().getUiContainer();
            // FileOutputStream creates the file or truncates an existing one; try-with-resources
            // closes it whether the write succeeds or fails.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(bytes);
                outputStream.close();
                LNOptionPane.showInformationMessage(context.getUIContext().getUiContainer(), UIText.DE("Datei speichern"), UIText.DE("Die Datei wurde erfolgreich heruntergeladen!"));
            } catch (IOException ioex) {
                // Shows the message data taken from the IOException instead of a fixed text.
                LNOptionPane.showErrorMessage(uiContainer, UIText.DE("Datei speichern"), LNException.getMessageDataFrom(ioex));
            }
        }

        if (errorMsg != null) {
            // The empty-name error appears over the XWindow, while the success and IO error
            // dialogs use the UI container.
            LNOptionPane.showErrorMessage(context.getUIContext().getXWindow(), UIText.DE("Datei speichern"), errorMsg);
        }
    }

}
