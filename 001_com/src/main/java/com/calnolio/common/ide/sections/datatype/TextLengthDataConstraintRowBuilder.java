/*
 * Adds one "Länge" row with an Int32 field bound to the "textLength" key. The row is shown under
 * the TEXT_LENGTH constraint type.
 */
package com.calnolio.common.ide.sections.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;

import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;

import static com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType.TEXT_LENGTH;
import static com.calnolio.lisa.widgets.LNLabel.createCaption;
import static com.calnolio.lisa.widgets.layout.FormAlignment.WEST;
import static ln.base_data.i18n.UIText.DE;

/**
 * Builder to add rows to define the length for a TextData-DataType.
 */
public class TextLengthDataConstraintRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
        // The field's type carries a MinMaxDataConstraint with lower bound 0 and upper bound
        // Int32.NIL, both flagged inclusive, so a length of 0 is accepted.
        PanelDataField textLength = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint<>(Int32.valueOf(0), true, Int32.NIL, true)));
        textLength.setModelAndKey(sectionModel, "textLength");

        // Registered under TEXT_LENGTH, so the configuration tab shows this caption and field only
        // while that type is current.
        rowPanel.addRow(TEXT_LENGTH,
                createCaption(DE("Länge:")),
                new DefaultMainComponent(textLength),
                WEST);
    }
}
