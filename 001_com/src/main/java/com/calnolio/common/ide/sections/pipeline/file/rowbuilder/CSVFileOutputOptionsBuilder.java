/*
 * Builds the two output-option rows of a CSV file pipeline. The header row has checkboxes for
 * writing a column-name row and a data-type row. The column row offers a radio choice between
 * taking all columns and a list editor of selected columns. The editor stores column names in
 * "propertySelectedColumns" but shows and picks column identifiers, translating between the two
 * through the ColumnMetaData held under "transformerInputMetaData". A listener on that key refills
 * the identifier combo box whenever the input metadata changes.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.common.ide.widgets.listeditormodel.NameDataListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

public class CSVFileOutputOptionsBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        // Gathers the checkboxes and radio buttons so that one call at the end binds their
        // usability.
        List<JComponent> usabilityList = new ArrayList<>();

        LNLabel headerLabel = LNLabel.createCaption(UIName.DE("Kopfzeilen:"));
        InnerFormPanel headerPanelInternal = new InnerFormPanel();
        // The two header checkboxes are stacked in one embedded form so they share a single row of
        // the panel.
        FormLayout headerLayout = FormLayout.createEmbeddedDefault(headerPanelInternal);
        PanelDataField includeColumnNameRowCheckBox = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        includeColumnNameRowCheckBox.addRenderingHint(new BoolCheckBoxRenderingHint(UIName.DE("Spaltennamen")));
        includeColumnNameRowCheckBox.setModelAndKey(model, "propertyIncludeColumnNameRow");
        PanelDataField includeColumnTypeRowCheckBox = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        includeColumnTypeRowCheckBox.addRenderingHint(new BoolCheckBoxRenderingHint(UIName.DE("Datentypen")));
        includeColumnTypeRowCheckBox.setModelAndKey(model, "propertyIncludeColumnTypeRow");
        usabilityList.add(includeColumnNameRowCheckBox);
        usabilityList.add(includeColumnTypeRowCheckBox);
        headerLayout.add(0, 0, includeColumnNameRowCheckBox, FormAlignment.WEST);
        headerLayout.add(0, 1, includeColumnTypeRowCheckBox, FormAlignment.WEST);

        // Removes the vertical gap before the second checkbox, so the pair reads as one group.
        headerLayout.setVerticalGapBefore(1, FormGap.NO_GAP);

        rowPanel.addRow(FilePipelineRowKey.OUTPUT_OPTIONS, headerLabel, new DefaultMainComponent(headerPanelInternal), FormAlignment.WEST);

        LNLabel columnOutputOptionsLabel = LNLabel.createCaption(UIName.DE("Spalten:"));

        // Starts empty; its items come only from the "transformerInputMetaData" listener
        // registered below.
        DefaultLNComboBoxModel columnNamesComboBoxModel = new DefaultLNComboBoxModel();

        ListEditor editor = new ListEditor();
        ListSelectionField columnIdentifierComboBox = new ListSelectionField(columnNamesComboBoxModel);
        // The list editor stores Name values under "propertySelectedColumns" and uses the
        // identifier combo box as its cell editor.
        editor.setModel(new NameDataListEditorModel(context, model, "propertySelectedColumns", UIName.DE("Spalte"),
                columnIdentifierComboBox) {

            @Override
            public Object getValue(int rowIndex, int columnIndex) {
                ColumnMetaData metaData = (ColumnMetaData) model.get("transformerInputMetaData");
                return metaData.getColumnIdentifier((Name) super.getValue(rowIndex, columnIndex));
            }

            @Override
            protected Name convert(Object id) {
                if (id instanceof Identifier) {
                    ColumnMetaData metaData = (ColumnMetaData) model.get("transformerInputMetaData");
                    return metaData.getColumnName((Identifier) id);
                } else {
                    return Name.NIL;
                }
            }

        });

        // "propertyUseAllColumns" TRUE takes all columns; FALSE takes the selected columns, with
        // the list editor attached to that button.
        RadioButtonPanelBuilder radioButtonPanelBuilder = new RadioButtonPanelBuilder(model, "propertyUseAllColumns");
        radioButtonPanelBuilder.addRadioButton(UIName.DE("Alle Spalten übernehmen"), Bool.TRUE, null);
        radioButtonPanelBuilder.addRadioButton(UIName.DE("Gewählte Spalten übernehmen"), Bool.FALSE, editor);
        radioButtonPanelBuilder.fillUsableComponentList(usabilityList);
        InnerFormPanel columnOutputOptionsPanel = radioButtonPanelBuilder.build();

        // Activation of this row is forwarded to the column combo model.
        rowPanel.addRow(FilePipelineRowKey.OUTPUT_OPTIONS, columnOutputOptionsLabel, new RowMainComponent() {

            @Override
            public void activate() {
                columnNamesComboBoxModel.activate();
            }

            @Override
            public void deactivate() {
                columnNamesComboBoxModel.deactivate();
            }

            @Override
            public Component getComponent() {
                return columnOutputOptionsPanel;
            }

        }, FormAlignment.WEST);

        // Fills the column combo box from the current metadata and refills it on each later
        // change.
        model.registerAndExecutePropertyChangeListener("transformerInputMetaData",
                createColumnListener(columnNamesComboBoxModel, model));

        ConnectionTypeUsability.bindUsabilityList(rowPanel, model, usabilityList);
    }

    /**
     * The listener ignores the event's values, reads "transformerInputMetaData" from the model,
     * and replaces the whole item list with the identifiers PipelineUtil derives from it.
     */
    private PropertyChangeListener createColumnListener(DefaultLNComboBoxModel comboBoxModel, IDEDPSectionModel model) {
        return evt -> {
            ColumnMetaData columnMetaData = (ColumnMetaData) model.get("transformerInputMetaData");
            List<Identifier> columnIdentifiers = PipelineUtil.getColumnIdentifiers(columnMetaData);
            comboBoxModel.setItemList(columnIdentifiers);
        };
    }

}
