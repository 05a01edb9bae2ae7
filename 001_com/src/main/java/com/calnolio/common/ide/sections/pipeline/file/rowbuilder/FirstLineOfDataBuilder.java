/*
 * Builds a single row with an Int32 field for the first line of the file that is read as data,
 * bound to "firstDataRow". A numeric constraint limits input to values from 1 up to
 * Integer.MAX_VALUE. The row is keyed FIRST_DATA_ROW and the field is its only usability
 * component.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Set;

import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;

/**
 * "First line of data" row
 */
public class FirstLineOfDataBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel dpSectionModel) {
        // The constraint bounds are Int32 1 and Integer.MAX_VALUE, so 0 or any negative number
        // falls outside the lower bound.
        PanelDataField firstDataRowField = new PanelDataField(ctx, UserDefinedDataType.valueOf(Int32.TYPE, new NumericDataConstraint(Int32
                .valueOf(1), true, Int32.valueOf(Integer.MAX_VALUE), true, false)));
        firstDataRowField.setModelAndKey(dpSectionModel, "firstDataRow");

        // caption labels
        LNLabel firstDataRowLabel = LNLabel.createCaption(UIText.DE("Erste einzulesende Zeile:"));
        rowPanel.addRow(FilePipelineRowKey.FIRST_DATA_ROW, firstDataRowLabel, new DefaultMainComponent(firstDataRowField),
                FormAlignment.WEST);

        // The field is the only component whose usability is bound, so it is passed as a
        // one-element Set.
        ConnectionTypeUsability.bindUsability(rowPanel, dpSectionModel, Set.of(firstDataRowField));
    }
}
