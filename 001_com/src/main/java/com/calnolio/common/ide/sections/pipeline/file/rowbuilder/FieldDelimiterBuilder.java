/*
 * Builds the CSV field-delimiter row, where the user picks either the standard comma or a
 * delimiter of their own typed into a text field. The radio group writes its choice to
 * "columnDelimiterType" and the text field writes to "columnDelimiter" in the same section model.
 * The components gathered in the usability list are then passed, with the row panel and model, to
 * ConnectionTypeUsability.bindUsability.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.file.CSVGenericColumnData;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.CSVColumnFormatRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

/**
 * "Field delimiter" row
 */
public class FieldDelimiterBuilder implements RowBuilder {

    @Override
    public void create(final IDERowPanel rowPanel, final IDEContext ctx, final IDEDPSectionModel dpSectionModel) {
        // A VarChar field bound straight to "columnDelimiter". Below it becomes the companion
        // component of the INDIVIDUAL radio button, so it is the editor for a user-defined
        // delimiter.
        PanelDataField colDelimiterField = new PanelDataField(ctx, UserDefinedDataType.valueOf(VarChar.TYPE));
        colDelimiterField.setModelAndKey(dpSectionModel, "columnDelimiter");

        // The text field is added by hand and the radio builder appends its own components through
        // fillUsableComponentList. bindUsability at the end reads this list, so the list has to be
        // complete before that call.
        List<Component> usabilityComponents = new ArrayList<>();
        usabilityComponents.add(colDelimiterField);
        // COMMA has no companion component (null), while INDIVIDUAL carries the text field. The
        // selected enum value is stored under "columnDelimiterType".
        InnerFormPanel columnDelimiterPanel = new RadioButtonPanelBuilder<CSVGenericColumnData.DelimiterType>(dpSectionModel, "columnDelimiterType")
                .addRadioButton(UIName.DE("Standard ( , )"), CSVGenericColumnData.DelimiterType.COMMA, null)
                .addRadioButton(UIName.DE("benutzerdefiniert"), CSVGenericColumnData.DelimiterType.INDIVIDUAL,
                        colDelimiterField).fillUsableComponentList(usabilityComponents) // register usability component
                .build();

        // caption labels
        LNLabel fieldDelimiterLabel = LNLabel.createCaption(UIText.DE("Trennzeichen zwischen den Feldern:"));
        // This row uses CSVColumnFormatRowKey.FIELD_DELIMITER as its key, not a
        // FilePipelineRowKey.
        rowPanel.addRow(CSVColumnFormatRowKey.FIELD_DELIMITER, fieldDelimiterLabel, new DefaultMainComponent(columnDelimiterPanel),
                FormAlignment.WEST);

        // This must stay after build(), because fillUsableComponentList has filled the list by
        // then.
        ConnectionTypeUsability.bindUsability(rowPanel, dpSectionModel, usabilityComponents);
    }
}
