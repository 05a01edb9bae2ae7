/*
 * Edits the "keyValuesTable" entries of a pivot table as a four-column list. The first column is a
 * table value element picked from a tree of variable folders, and the other three are row, column
 * and value IDs picked from one shared combo model. Rows are read through the pivot table's edit
 * controller. Each edit is stored back by putting the whole list into the section model under the
 * same key and then firing a model change. The combo items come from the section model's
 * "keyDataColumnList". They are loaded when the editors are set up and reloaded each time the
 * section model reports a change to "keyValuesTable".
 */
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.dashboard.elements.ui.PivotTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PivotValuesListEditorModel extends AbstractListEditorModel<PivotValuesListEditorModel.ValueTableContainer> {
    /**
     * Column 0 uses this format, which gets a tree selection editor in initEditors; columns 1 to 3
     * share leftFormat, which gets a list selection editor.
     */
    private final LNCellFormat traversableLeftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat leftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final PivotTableElement pivotTable;
    private final DOMUIContext uiContext;
    private final DOMDPSectionModel sectionModel;
    /**
     * One combo model serves the editors of columns 1 to 3, so all three offer the same items;
     * refreshColumnList replaces them.
     */
    private DefaultLNComboBoxModel valueComboModel;


    /**
     * Registered in the constructor for "keyValuesTable" only, and on each such change it re-reads
     * the combo items from "keyDataColumnList".
     */
    PropertyChangeListener modelChangeListener =
        new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            refreshColumnList();
        }
    };


    public PivotValuesListEditorModel(DOMUIContext uiContext, DOMDPSectionModel sectionModel, PivotTableElement pivotTableElement) {
        super(-1);
        this.uiContext = uiContext;
        this.sectionModel = sectionModel;
        this.pivotTable = pivotTableElement;

        // Must exist before initEditors, which hands it to the ListSelectionField and fills it
        // through refreshColumnList.
        valueComboModel = new DefaultLNComboBoxModel();

        initEditors();

        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyValuesTable", modelChangeListener);

    }

    /**
     * The format depends only on the column, and the row is ignored. Any index outside 0 to 3
     * throws, which matches getColumnCount.
     */
    public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return traversableLeftFormat;

            case 1:
            case 2:
            case 3:
                return leftFormat;

            default:
                throw new IllegalArgumentException("snh: illegal columnIndex: " + columnIndex);
        }
    }

    /**
     * The list is fetched again from the edit controller on every call. The unchecked cast assumes
     * the stored value is a list of ValueTableContainer.
     */
    protected List<ValueTableContainer> getList() {
        return (List<ValueTableContainer>) pivotTable.getEditController().getValue(uiContext, "keyValuesTable");
    }

    /**
     * One editable row. Its four fields map to column indexes 0 to 3 in getValue and setValue, and
     * any of them may be null.
     */
    public static class ValueTableContainer {
        private TableValueElement tableValueElement;
        private String rowID;
        private String columnID;
        private String valueID;

        public ValueTableContainer(@Nullable TableValueElement tableValueElement, @Nullable String rowID, @Nullable String columnID, @Nullable String valueID) {
            this.tableValueElement = tableValueElement;
            this.rowID = rowID;
            this.columnID = columnID;
            this.valueID = valueID;
        }

        @Nullable
        public String getColumnID() {
            return columnID;
        }

        @Nullable
        public String getRowID() {
            return rowID;
        }

        @Nullable
        public TableValueElement getTableValueElement() {
            return tableValueElement;
        }

        @Nullable
        public String getValueID() {
            return valueID;
        }

        public void setColumnID(@Nullable String columnID) {
            this.columnID = columnID;
        }

        public void setRowID(@Nullable String rowID) {
            this.rowID = rowID;
        }

        public void setTableValueElement(@Nullable TableValueElement tableValueElement) {
            this.tableValueElement = tableValueElement;
        }

        public void setValueID(@Nullable String valueID) {
            this.valueID = valueID;
        }
    }

    /**
     * Always throws, so this model cannot insert rows.
     */
    public void insertRow(int rowIndex, Object value) {
        throw new UnsupportedOperationException("snh - not implemented yet: insertRow");
    }

    /**
     * rowIndex must lie within the list returned by getList, otherwise get throws. A column index
     * outside 0 to 3 throws IllegalStateException.
     */
    public Object getValue(int rowIndex, int columnIndex) {
        ValueTableContainer valueTableContainer = getList().get(rowIndex);
        if (columnIndex == 0) {
            return valueTableContainer.getTableValueElement();
        } else if (columnIndex == 1) {
            return valueTableContainer.getRowID();
        } else if (columnIndex == 2) {
            return valueTableContainer.getColumnID();
        } else if (columnIndex == 3) {
            return valueTableContainer.getValueID();
        } else {
            throw new IllegalStateException("snh: illegal columnIndex: " + columnIndex);
        }
    }

    /**
     * The container is changed in place inside the fetched list, and then the whole list is stored
     * back. A column index outside 0 to 3 changes no field but still stores the list and fires.
     * The value is cast to the type of its column, so a wrong type throws ClassCastException.
     */
    public void setValue(int rowIndex, int columnIndex, Object value) {
        List<ValueTableContainer> list = getList();
        ValueTableContainer valueTableContainer = list.get(rowIndex);


        if (columnIndex == 0) {
            valueTableContainer.setTableValueElement((TableValueElement) value);
        } else if (columnIndex == 1) {
            valueTableContainer.setRowID((String) value);
        } else if (columnIndex == 2) {
            valueTableContainer.setColumnID((String) value);
        } else if (columnIndex == 3) {
            valueTableContainer.setValueID((String) value);
        }

        // This is the same key that modelChangeListener watches, so if the section model fires for
        // this set, the combo items are re-read too.
        sectionModel.set("keyValuesTable", list);
        fireModelChanged();
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return traversableLeftFormat;
    }

    /**
     * The caption is chosen by rowIndex. Indexes 0 to 3 give one caption each, in column order,
     * and any other index gives Text.NIL.
     */
    @Override
    @NotNull
    public Data getColumnLabel(int rowIndex, int columnIndex) {
        switch (rowIndex) {
            case 0:
                return UIText.DE("Tabelle (DE:Darstellung)");
            case 1:
                return UIText.DE("Zeilen-ID");
            case 2:
                return UIText.DE("Spalten-ID");
            case 3:
                return UIText.DE("Wert");
            default:
                return Text.NIL;
        }
    }

    public int getColumnCount() {
        return 4;
    }


    /**
     * The tree editor for column 0 lists the variable root folder elements of the current root and
     * validates picks with a script-table validator built from the section model. The cast needs
     * the current DOM root to be an AbstractUIRootNode, otherwise it throws ClassCastException.
     */
    private void initEditors() {
        AbstractUIRootNode rootNode = (AbstractUIRootNode)uiContext.getCurrentDOMSection().getCurrentDOMRoot();

        DOMTreeSelectionField leftDOMTreeSelectionField = DOMTreeSelectionField.createCellEditor(
            AbstractValueElementValidator.createForScriptTableElement(sectionModel),
            rootNode.getVariableRootFolderElements()
        );

        traversableLeftFormat.setCellEditor(leftDOMTreeSelectionField);
        leftFormat.setCellEditor(new ListSelectionField(valueComboModel));

        // Fills the combo once here, so columns 1 to 3 have items before any "keyValuesTable"
        // change is reported.
        refreshColumnList();

    }

    /**
     * Replaces the combo items with the section model's "keyDataColumnList". The unchecked cast
     * assumes that entry holds strings.
     */
    private void refreshColumnList() {
        List<String> valueColumns = (List<String>) sectionModel.get("keyDataColumnList");

        valueComboModel.setItemList(valueColumns);

    }
}
