/*
 * Adds a "Fehlerbehandlung:" row with a selection field whose combo model is bound to
 * "keyErrorHandlingProperty". It offers every ErrorHandling constant in declaration order. The
 * field is wrapped in DefaultActivatableMainComponent, so the owning tab's activate and deactivate
 * calls reach it.
 */
package com.calnolio.common.ide.sections.tasks.advancedconfiguration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.source.api.ErrorHandling;

class ErrorHandlingRowBuilder implements RowBuilder {

    /**
     * One stateless instance, shared by both builder lists of the advanced task tab.
     */
    static final RowBuilder instance = new ErrorHandlingRowBuilder();

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {
        PanelComboBoxModel errorHandlingModel = new PanelComboBoxModel(model, "keyErrorHandlingProperty");
        errorHandlingModel.setItemList(ErrorHandling.values());
        // The model is set after construction, so the field shows exactly the enum values and the
        // selection stored under the key.
        ListSelectionField field = new ListSelectionField();
        field.setModel(errorHandlingModel);
        panel.addRow(LNLabel.createCaption(UIText.DE("Fehlerbehandlung:")), new DefaultActivatableMainComponent(field),
                FormAlignment.WEST);
    }
}
