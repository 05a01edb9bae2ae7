/*
 * Adds one row with an integer field bound to "keyLineWidth", whose data type carries a numeric
 * constraint with bounds 1 and 10000.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;

/**
 * A {@link RowBuilder} which adds a row for specifying the line width of a node.
 */
final class LineWidthRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel label = LNLabel.createCaption(UIText.DE("Linienstärke:"));
        // The field's type is Int32 narrowed by a NumericDataConstraint with 1 as its lower and
        // 10000 as its upper bound.
        PanelDataField field = new PanelDataField(context, UserDefinedDataType.valueOf(Int32.TYPE,
                new NumericDataConstraint(Int32.valueOf(1), true, Int32.valueOf(10000), true, false)));
        // Binding the field to the model key lets it show and edit the node's line width directly.
        field.setModelAndKey(model, "keyLineWidth");

        rowPanel.addRow(label, new DefaultMainComponent(field), FormAlignment.WEST);
    }

}
