/*
 * Builds the configuration tab for a filtering transformer, where the user edits filter rows
 * stored under the section model key "filterList" and picks a connector stored under "connector".
 * Each row binds an input column to an operator and one or two values. The inner list editor model
 * reads column metadata from "inputData" to type every cell, turns typed text into Data values
 * and, for non-unary operators, keeps the first value no greater than the second when both are
 * sortable. The connector label and field are shown only while there is more than one row, and a
 * list editor listener rechecks this after each change.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.filtertransformer.FilterContainer;
import com.calnolio.common.dom.script.elements.transformers.filtertransformer.FilterDataSetTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.filtertransformer.Operator;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorViewModelListener;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.SortableData;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

class FilterDataSetConfigTab extends ConfigurationDPSectionTab {
    private final DOMUIContext m_uiContext;
    private final DOMDPSectionModel m_sectionModel;

    /**
     * Presents the filter list as a table with column 0 as the master column and further columns
     * for data type, operator, value and an optional second value.
     */
    private class FilterListEditorModel extends AbstractPanelModelListEditorModel<FilterContainer> {
        private FilterListEditorModel() {
            super(m_sectionModel, 0, LNTableCellType.STRING_CELL_TYPE, "filterList");
        }

        /**
         * The fifth column appears as soon as any row has a non-unary operator, so unary rows also
         * get one; an empty list gives four columns.
         */
        public int getColumnCount() {
            for (FilterContainer filterContainer : (List<FilterContainer>) (List) getList()) {
                if (Operator.isNonUnaryOperator(filterContainer.getOperator())) {
                    return 5;
                }
            }
            return 4;
        }

        /**
         * The typed text must match an input column name, ignoring case; unknown text adds no row
         * and fires no change.
         */
        public void insertRow(int i_row, Object i_value) {
            String column = (String) findMatchingValue(String.valueOf(i_value), getMasterColumnIndex(), i_row);
            if (column == null) {
                return;
            }
            FilterContainer container = new FilterContainer(column);
            UserDefinedDataType type = getInputMetaData().getDataTypeBuilder(column).getDataType();
            // Seeds the value by converting a null cell through the column's data type, so a new
            // row starts without a user-entered value.
            container.setValue(DataUtil.convertValue(type, DataTypeCellFormatFactory.getJavaObjectFromCell(type, null)));
            getList().add(container);
            fireModelChanged();
        }

        /**
         * Column 1 returns the DataTypeBuilder itself rather than text; column 3 shows null for a
         * NIL value.
         */
        public Object getValue(int i_row, int i_column) {
            FilterContainer container = (FilterContainer) getList().get(i_row);
            DataTypeBuilder dtb = getInputMetaData().getDataTypeBuilder(container.getColumnName());
            switch (i_column) {
            case 0:
                return container.getColumnName();
            case 1:
                return dtb;
            case 2:
                return container.getOperator();
            case 3:
                return container.getValue().isNIL() ? null : DataTypeCellFormatFactory.getDisplayableObjectForDataType(dtb.getDataType(), DataUtil.getJavaObject(container.getValue()));
            case 4:
                // Unary rows still get asked for column 4 when another row is non-unary; they pass
                // null to the display conversion instead of their additional parameter.
                boolean useAdditionalParamField = Operator.isNonUnaryOperator(container.getOperator());
                return DataTypeCellFormatFactory.getDisplayableObjectForDataType(dtb.getDataType(), useAdditionalParamField ? DataUtil.getJavaObject(container.getAdditionalParam()) : null);
            default:
                throw new IllegalArgumentException("invalid column index: " + i_column);
            }
        }

        /**
         * The data type is looked up from the row's current column before any change, so case 0
         * takes the new column's type from the metadata itself.
         */
        public void setValue(int i_row, int i_column, Object i_value) {
            FilterContainer container = (FilterContainer) getList().get(i_row);
            UserDefinedDataType dataType = getInputMetaData().getDataTypeBuilder(container.getColumnName()).getDataType();
            switch (i_column) {
            case 0:
                // An unknown column name returns without firing a change; a match replaces the
                // column and its type through updateAll.
                String column = (String) findMatchingValue(String.valueOf(i_value), i_column, i_row);
                if (column == null) {
                    return;
                }
                container.updateAll(column, getInputMetaData().getDataTypeBuilder(column).getDataType());
                break;
            case 1:
                throw new UnsupportedOperationException("snh: column '" + i_column + "' is not editable!");
            case 2:
                // Text that matches no offered operator leaves the operator as it was, but a
                // change is still fired below.
                Operator oper = (Operator) findMatchingValue(String.valueOf(i_value), i_column, i_row);
                if (oper != null) {
                    container.setOperator(oper);
                }
                break;
            case 3:
                Data value = DataUtil.convertValue(dataType, DataTypeCellFormatFactory.getJavaObjectFromCell(dataType, i_value));
                container.setValue(value);
                if (Operator.isNonUnaryOperator(container.getOperator())) {
                    Data from = container.getAdditionalParam();
                    // Editing the first value past the second moves the second up: with a second
                    // value of 5, typing 8 here sets both to 8.
                    if (value instanceof SortableData && from instanceof SortableData && ((SortableData) value).compareTo((SortableData) from, BaseLocaleManager.getDataFormatContext()) > 0) {
                        container.setAdditionalParam(value);
                    }
                }
                break;
            case 4:
                Data from = DataUtil.convertValue(dataType, DataTypeCellFormatFactory.getJavaObjectFromCell(dataType, i_value));
                container.setAdditionalParam(from);
                if (Operator.isNonUnaryOperator(container.getOperator())) {
                    value = container.getValue();
                    // Editing the second value below the first moves the first down: with a first
                    // value of 5, typing 2 here sets both to 2.
                    if (value instanceof SortableData && from instanceof SortableData && ((SortableData) value).compareTo((SortableData) from, BaseLocaleManager.getDataFormatContext()) > 0) {
                        container.setValue(from);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("invalid column index: " + i_column);
            }
            fireModelChanged();
        }

        /**
         * Read from the section model on every call, so lookups always use its current "inputData"
         * entry.
         */
        private ColumnMetaData getInputMetaData() {
            return (ColumnMetaData) m_sectionModel.get("inputData");
        }

        public LNCellFormat getCellFormat(int i_row, int i_column) {
            FilterContainer container = (FilterContainer) getList().get(i_row);
            // The last argument tells the factory whether this cell is in the master column.
            return FilterContainerCellFormatFactory.getCellFormat(m_uiContext, i_column, container, getInputMetaData().getDataTypeBuilder(container.getColumnName()).getDataType(), getMasterColumnIndex()
                    == i_column);
        }

        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            // Uses the left format, whose column-name editor buildLayout installs before this
            // model is created.
            return FilterContainerCellFormatFactory.getLeftFormat();
        }

        public LNTableCellType getCellType(int i_row, int i_column) {
            ColumnMetaData metaData = getInputMetaData();
            FilterContainer container = (FilterContainer) getList().get(i_row);
            switch (i_column) {
            case 0:
            case 1:
                return LNTableCellType.STRING_CELL_TYPE;
            case 2:
                // Each operator supplies its own cell type for the operator column.
                return container.getOperator().getCellType();
            case 3:
                // Both value columns take their cell type from the data type of the row's column.
                return DataTypeCellFormatFactory.getCellTypeFromDataType(metaData.getDataTypeBuilder(container.getColumnName()).getDataType());
            case 4:
                return DataTypeCellFormatFactory.getCellTypeFromDataType(metaData.getDataTypeBuilder(container.getColumnName()).getDataType());
            default:
                throw new IllegalArgumentException("invalid column index: " + i_column);
            }
        }

        @Override
        @NotNull
        public UIText getColumnLabel(int i_columnIndex, int i_row) {
            switch (i_columnIndex) {
            case 0:
                return UIText.DE("Spalte");
            case 1:
                return UIText.DE("Datentyp");
            case 2:
                return UIText.DE("Operator");
            case 3:
                // The label for column 3 depends on the mix of operators: "Wert/Von" when both
                // kinds occur, "Von" when only non-unary ones do, and "Wert" otherwise, including
                // an empty list.
                boolean hasUnaryOperator = false;
                boolean hasNonUnaryOperator = false;
                for (FilterContainer filterContainer : (List<FilterContainer>) (List) getList()) {
                    if (Operator.isNonUnaryOperator(filterContainer.getOperator())) {
                        hasNonUnaryOperator = true;
                    } else {
                        hasUnaryOperator = true;
                    }
                }
                if (hasUnaryOperator && hasNonUnaryOperator) {
                    return UIText.DE("Wert/Von");
                } else if (hasNonUnaryOperator) {
                    return UIText.DE("Von");
                } else {
                    return UIText.DE("Wert");
                }
            case 4:
                return UIText.DE("Bis");
            default:
                throw new IllegalArgumentException("invalid column index: " + i_columnIndex);
            }
        }

        /**
         * Maps typed text back to a real value for the column, ignoring case; column 0 returns the
         * metadata's own spelling of the column name.
         */
        private Object findMatchingValue(String i_text, int i_column, int i_row) {
            switch (i_column) {
            case 0:
                for (String currentValue : InternalScriptUtil.getColumnNames(getInputMetaData())) {
                    if (currentValue.equalsIgnoreCase(i_text)) {
                        return currentValue;
                    }
                }
                break;
            case 2:
                // Only operators offered by this row's combo editor can match, compared by their
                // toString text; with no editor or any other column the result is null.
                ListSelectionField editor = (ListSelectionField) getCellFormat(i_row, i_column).getCellEditor();
                if (editor == null) {
                    break;
                }
                LNComboBoxModel comboBoxModel = editor.getLNComboBoxModel();
                for (int i = 0; i < comboBoxModel.getSize(); i++) {
                    Operator currentValue = (Operator) comboBoxModel.getElementAt(i);
                    if (currentValue.toString().equalsIgnoreCase(i_text)) {
                        return currentValue;
                    }
                }
                break;
            }
            return null;
        }
    }

    /**
     * Field initializers have run by the time this body runs, so connectorField and editorListener
     * already exist here and in buildLayout.
     */
    protected FilterDataSetConfigTab(DOMUIContext i_uiContext, DOMDPSectionModel i_sectionModel) {
        m_uiContext = i_uiContext;
        m_sectionModel = i_sectionModel;
        PanelComboBoxModel model = new PanelComboBoxModel(i_sectionModel, "connector");
        model.setItemList(FilterDataSetTransformerElement.Connector.values());
        connectorField.setModel(model);
        connectorField.activate();
        // updateVisibility runs after the layout adds the connector widgets, setting their first
        // visibility from the current list.
        buildLayout();
        updateVisibility();
    }

    @Override
    protected void kill() {
        // Reverses the activate call made in the constructor.
        connectorField.deactivate();
    }

    private void buildLayout() {
        // Column names come from "inputData" once, while the layout is built.
        FilterContainerCellFormatFactory.setLeftFormatEditor(new ListSelectionField(new DefaultLNComboBoxModel(InternalScriptUtil.getColumnNames((ColumnMetaData) m_sectionModel.get("inputData")))));
        
        ListEditor listEditor = new ListEditor(new FilterListEditorModel());
        listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
        // Keeps the connector's visibility in step with the number of rows.
        listEditor.addListViewModelEditorListener(editorListener);
        
        InnerFormPanel abovePanel = new InnerFormPanel();
        FormLayout l = FormLayout.createEmbeddedDefault(abovePanel);
        l.add(
                0, 0, 2, 1,
                LNLabel.createCaption(
                (Data) UIText.DE("Die Datensätze werden anhand der folgenden Spalten gefiltert:")
                ));
        // The list editor spans all three form columns of row 1 and fills their width.
        l.add(0, 1, 3, 1, listEditor, FormLayout.HORIZONTAL_FILL);
        
        l.add(0, 2, connectorLabel);
        l.add(1, 2, connectorField);
        // An empty panel in column 2 takes the spare width given by the next call, so the
        // connector label and field stay at their preferred sizes on the left.
        l.add(
                2, 2,
                new InnerFormPanel(),
                FormLayout.HORIZONTAL_FILL);
        
        l.addColumnToFillIfSpaceAvailable(2);
        
        // The whole form sits in a scroll pane that fills the tab both ways.
        LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(abovePanel);
        add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        
        addColToFillIfSpaceAvailable(scrollPane);
        addRowToFillIfSpaceAvailable(scrollPane);
    }

    private final LNLabel connectorLabel = LNLabel.createCaption((Data) UIText.DE("Zeilen verknüpfen mit:"));
    
    private final ListSelectionField connectorField = new ListSelectionField();

    private void updateVisibility() {
        java.util.List<FilterContainer> l = (java.util.List<FilterContainer>) m_sectionModel.get("filterList");
        
        // The connector only matters once two or more rows are joined; the model must hold a
        // non-null list under "filterList".
        boolean visible = l.size() > 1;
        connectorLabel.setVisible(visible);
        connectorField.setVisible(visible);
    }

    private final ListEditorViewModelListener editorListener = new ListEditorViewModelListener() {
        @Override
        public void listEditorViewModelChanged() {
            updateVisibility();
        }
    };
}
