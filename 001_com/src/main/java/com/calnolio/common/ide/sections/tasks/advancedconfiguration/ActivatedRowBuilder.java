/*
 * Adds a single spanning row with an "Aktiviert" checkbox bound to the model's "activated" Bool.
 * The row is shared through the instance field by the advanced task tab's builder lists.
 */
package com.calnolio.common.ide.sections.tasks.advancedconfiguration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

class ActivatedRowBuilder implements RowBuilder {

    /**
     * One stateless instance, shared by both static builder lists in AdvancedTaskConfigurationTab.
     */
    static final RowBuilder instance = new ActivatedRowBuilder();

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {

        // The field is typed as Bool and given a checkbox label text, then bound to the
        // "activated" key.
        PanelDataField field = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));

        BoolCheckBoxRenderingHint.setLabelText(field, UIText.DE("Aktiviert"));
        field.setModelAndKey(model, "activated");

        // A null label makes AdvancedTaskConfigurationTab lay the field out as a spanned row
        // instead of a label-and-component pair.
        panel.addRow(null, new DefaultMainComponent(field), FormAlignment.WEST);
    }
}
