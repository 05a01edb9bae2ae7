/*
 * Builds the single escape-character row. It pairs a checkbox bound to "useEscapeCharacter" with a
 * text field bound to "escapeCharacter", and the text field is visible only while the flag is
 * TRUE. Usability of both controls is bound to the connection type.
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

public class CSVEscapeCharacterBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField escapeCharacterField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
        escapeCharacterField.setModelAndKey(model, "escapeCharacter");

        PanelDataField useEscapeCharacterField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(useEscapeCharacterField, UIName.DE("Escape-Zeichen"));
        useEscapeCharacterField.setModelAndKey(model, "useEscapeCharacter");

        // The listener mirrors the new Bool into the checkbox and shows or hides the character
        // field. A FALSE value hides the field and leaves "escapeCharacter" as it was.
        model.registerAndExecutePropertyChangeListener("useEscapeCharacter", evt -> {
            useEscapeCharacterField.setData((Bool) evt.getNewValue());
            escapeCharacterField.setVisible(((Bool) evt.getNewValue()).booleanValue());
        });

        // The row has no caption; the checkbox and the field are its two main components.
        rowPanel.addRow(CSVColumnFormatRowKey.ESCAPE_CHARACTER, null, 
                new DefaultMainComponent(useEscapeCharacterField), new DefaultMainComponent(escapeCharacterField), FormAlignment.WEST
        );

        // Both controls follow the connection-type usability together.
        ConnectionTypeUsability.bindUsability(rowPanel, model, Set.of(useEscapeCharacterField, escapeCharacterField));
    }

}
