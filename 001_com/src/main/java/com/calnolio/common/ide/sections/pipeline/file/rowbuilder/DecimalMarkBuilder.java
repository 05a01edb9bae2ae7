/*
 * Builds the decimal-mark row. A free-text field is bound to the model key "decimalMark" under a
 * caption, and its usability is tied to the connection type.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.CSVColumnFormatRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Set;

import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

public class DecimalMarkBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        // A free-text field; nothing here limits its content to one character.
        PanelDataField decimalMarkField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
        decimalMarkField.setModelAndKey(model, "decimalMark");

        LNLabel decimalMarkLabel = LNLabel.createCaption(UIName.DE("Dezimaltrennzeichen:"));
        // The caption and the field share the DECIMAL_MARK row, aligned west.
        rowPanel.addRow(CSVColumnFormatRowKey.DECIMAL_MARK, decimalMarkLabel, new DefaultMainComponent(decimalMarkField), FormAlignment.WEST);

        // Only this field is bound to the connection-type usability; the caption label is not in
        // the set.
        ConnectionTypeUsability.bindUsability(rowPanel, model, Set.of(decimalMarkField));
    }

}
