/*
 * Builds the single column-value-delimiter row. It pairs a checkbox bound to
 * "useColumnValueDelimiter" with a text field bound to "columnValueDelimiter", and a model
 * listener shows the text field only while the flag is TRUE. Both controls have their usability
 * tied to the connection type.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.CSVColumnFormatRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Set;

import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

public class CSVColumnValueDelimiterBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField csvValueDelimiterField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
        csvValueDelimiterField.setModelAndKey(model, "columnValueDelimiter");

        PanelDataField csvUseValueDelimiterField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(csvUseValueDelimiterField, UIName.DE("Feldinhalte sind begrenzt"));
        csvUseValueDelimiterField.setModelAndKey(model, "useColumnValueDelimiter");

        // On every change of the flag, the new Bool is copied into the checkbox and drives the
        // text field's visibility. With FALSE the field is hidden, but its stored text is not
        // touched here.
        model.registerAndExecutePropertyChangeListener("useColumnValueDelimiter", evt -> {
            csvUseValueDelimiterField.setData((Bool) evt.getNewValue());
            csvValueDelimiterField.setVisible(((Bool) evt.getNewValue()).booleanValue());
        });

        // There is no caption; the checkbox and the text field are the row's two main components,
        // placed west.
        rowPanel.addRow(CSVColumnFormatRowKey.COLUMN_VALUE_DELIMITER, null, 
                new DefaultMainComponent(csvUseValueDelimiterField), new DefaultMainComponent(csvValueDelimiterField), FormAlignment.WEST
        );

        // Both controls follow the connection-type usability together.
        ConnectionTypeUsability.bindUsability(rowPanel, model, Set.of(csvUseValueDelimiterField, csvValueDelimiterField));
    }

}
