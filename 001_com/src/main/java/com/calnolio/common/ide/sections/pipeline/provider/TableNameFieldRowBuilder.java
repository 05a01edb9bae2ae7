/*
 * Adds a labelled text field to a row panel and binds it to the "propertyTableNameKey" property of
 * the section model, so the table name typed in is stored there. One stateless instance,
 * ROW_BUILDER, can be reused for every panel, because each create call builds a new field.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

/**
 * Builds a row in which a table name can be entered.
 * */
public class TableNameFieldRowBuilder implements RowBuilder {

    /**
     * Shared {@link TableNameFieldRowBuilder} instance.
     * */
    public static final RowBuilder ROW_BUILDER = new TableNameFieldRowBuilder();

    /**
     * Makes a new field on every call, so calling it twice puts two fields, both bound to the same
     * key, in the panel.
     */
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel dpSectionModel) {
        // A Text-typed data field, so the table name is kept as Text.
        PanelDataField tableNameField = new PanelDataField(context, UserDefinedDataType.valueOf(Text.TYPE));
        // Binding to the model makes edits write straight to the property and model changes show
        // up in the field.
        tableNameField.setModelAndKey(dpSectionModel, "propertyTableNameKey");
        rowPanel.addRow(
                LNLabel.createCaption(UIText.DE("Tabellenname:")),
                new DefaultMainComponent(tableNameField),
                FormAlignment.WEST
        );
    }
}
