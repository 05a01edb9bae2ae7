/*
 * Adds a single caption-less row with a boolean checkbox bound to the model key "keyIsDropValues".
 * Ticking or clearing the box writes straight to the model through that binding.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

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

final class DropValuesRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel fe, IDEContext ideContext, IDEDPSectionModel model) {
        // The field is typed as Bool so the checkbox rendering hint can display and edit it as a
        // two-state value.
        PanelDataField checkBox = new PanelDataField(ideContext,
            UserDefinedDataType.valueOf(Bool.TYPE));
        checkBox
            .addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Werte beim Speichern verwerfen")));
        checkBox.setModelAndKey(model, "keyIsDropValues");

        // A null label leaves the caption column empty, and the checkbox sits at the west edge of
        // the row.
        fe.addRow(null, new DefaultMainComponent(checkBox), FormAlignment.WEST);
    }
}
