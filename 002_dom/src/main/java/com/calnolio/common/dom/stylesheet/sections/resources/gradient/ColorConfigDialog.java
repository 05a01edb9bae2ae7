/*
 * Builds and shows an OK/Cancel dialog for editing one color configuration. showDialog creates the
 * builder, whose constructor loads the starting color into a ColorConfigModel and lays out a
 * ColorConfigurationPanel bound to that model. Non-null content then replaces that color and the
 * dialog is shown. The result pairs the cancel flag with getData. The model works on its own copy,
 * so edits stay inside the dialog until they are read back.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;
import com.calnolio.common.dom.stylesheet.sections.resources.color.ColorConfigurationPanel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.XOKCancelDialog;

final class ColorConfigDialog extends AbstractComplexDataDialogBuilder<LNColorConfig> {

    private final ColorConfigurationPanel configPanel;
    private final ColorConfigModel colorModel = new ColorConfigModel();

    public static ComplexDataResult<LNColorConfig> showDialog(DOMUIContext uiContext, boolean editable, Mode mode, LNColorConfig colorConfig, LNColorConfig content) {
        ColorConfigDialog instance = new ColorConfigDialog(uiContext, editable, mode, colorConfig);
        // A null content keeps the color given to the constructor as the starting value.
        if (content != null) instance.setData(content);
        XOKCancelDialog extendedDialog = instance.getBuilder(uiContext, UIText.DE("Farbe"), mode, editable).create();
        extendedDialog.show();
        // getData is read whether or not the dialog was canceled, and the result carries both the
        // canceled flag and that data.
        return new ComplexDataResult<LNColorConfig>(extendedDialog.isCanceled(), instance.getData());
    }


    private ColorConfigDialog(DOMUIContext uiContext, boolean editable, Mode mode, LNColorConfig colorConfig) {
        super(uiContext, mode);
        colorModel.setColorConfig(colorConfig);
        this.configPanel = new ColorConfigurationPanel(uiContext, colorModel);
        buildPanel();
    }


    @Override
    protected LNColorConfig getData() {
        // Validation runs on a copy of the edited color. If it reports any message, the edited
        // color is dropped and a new default LNColorConfig is returned instead.
        LNColorConfig retval = colorModel.getColorConfig();
        List validationMessages = new ArrayList<>();
        retval.getConfig().validate(validationMessages);
        if (validationMessages.size() > 0) return new LNColorConfig();
        return colorModel.getColorConfig();
    }

    @Override
    protected void setData(LNColorConfig data) {
        colorModel.setColorConfig(data);
    }

    private void buildPanel() {
        FormPanel miscPanel = new FormPanel(false);
        miscPanel.setTitle(UIName.DE("Allgemein"));
        miscPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
        miscPanel.setPreferredSize(new Dimension(420, 250));

        FormLayout layout = FormLayout.createEmbeddedDefault(miscPanel);
        layout.add(0, 0, configPanel);

        getRootPanel().add(miscPanel);
    }
}
