/*
 * Shows a script table kept by the data provider under the table element's ID as an editable list.
 * The table object supplies the rows and its metadata supplies the columns. Display values, cell
 * formats and cell types come from the value-source helper, keyed by column name. Cell edits and
 * inserts go through the helper. Row removal writes the table back to the provider. When the
 * provider reports a change for the element, or the FI data model changes, the table is fetched
 * again and a model change is fired so views re-read it. RUNNING and PAUSED switch the provider's
 * value-change handling on and off.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.widgets.helper.valuesource.ColumnValueSourceBuilderHelper;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FIDataModelListener;

import org.jetbrains.annotations.NotNull;

public class ScriptTableDefaultListEditorModel extends AbstractListEditorModel<InputDataRow> implements ListEditor.AddEmptyRowHandler, FIDataModelListener {

    private final DOMVariableDataProvider dataProvider;
    private final TableValueElement tableElement;

    private final ColumnValueSourceBuilderHelper valueSourceHelper;
    /**
     * One cache instance is passed to every getCellFormat call this model makes to the helper.
     */
    private final DataTypeSpecificCellFormatCache cellFormatCache = new DataTypeSpecificCellFormatCache();
    /**
     * Replaced as a whole by reloadTable. All row, column and metadata reads go through it, so
     * they see provider changes only after a reload.
     */
    private ScriptTable scriptTable;

    public ScriptTableDefaultListEditorModel(DOMVariableDataProvider dataProvider, ColumnValueSourceBuilderHelper valueSourceHelper, TableValueElement tableElement) {
        super(0);
        this.valueSourceHelper = valueSourceHelper;
        this.dataProvider = dataProvider;
        this.tableElement = tableElement;
        // The table is loaded before the listener is registered, so the list and column methods
        // work as soon as the constructor returns.
        reloadTable();

        dataProvider.addDataProviderListener(tableElement.getElementID(), new DataProvider.DataProviderListener() {
            @Override
            public void valuesChanged(Object oldValue, Object newValue) {
                // The reload has to come before the notification, because views react to
                // fireModelChanged by reading through getTable.
                ScriptTableDefaultListEditorModel.this.reloadTable();
                fireModelChanged();
            }
        });
    }

    protected List<InputDataRow> getList() {
        // The table object itself is cast to the row list, so adding or removing through this list
        // acts on the table directly.
        return (List) getTable();
    }

    protected String getColumnName(int columnIndex) {
        return getTable().getMetaData().getColumnName(columnIndex);
    }

    private ScriptTable getTable() {
        return scriptTable;
    }

    private void reloadTable() {
        this.scriptTable = this.dataProvider.getScriptTable(tableElement.getElementID());
    }

    public LNCellFormat getCellFormat(int rowIndex, int colIndex) {
        String columnName = getColumnName(colIndex);
        Data data = getList().get(rowIndex).getData(colIndex);
        return valueSourceHelper.getCellFormat(
                columnName,
                data,
                cellFormatCache,
                getMasterColumnIndex() == colIndex
        );
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        // An empty row has no data yet, so the NIL value of the first column's data type is used
        // as the cell's value.
        Data nilValue = getTable().getMetaData().getDataColumnList().get(0).getDataType().NIL();
        return valueSourceHelper.getCellFormat(
                getColumnName(getMasterColumnIndex()),
                nilValue,
                cellFormatCache,
                true
        );
    }

    @Override
    @NotNull
    public Data getColumnLabel(int columnIndex, int rowIndex) {
        // Every row gets the same label, the column name wrapped as Text; rowIndex is not used.
        return (Data) Text.safeValueOf(getColumnName(columnIndex));
    }

    @Override
    public void fiDataModelChanged() {
        reloadTable();
        fireModelChanged();
    }

    @Override
    public void addEmptyRow(int rowIndex) {
        // The new row takes the master-column value of the row now at rowIndex and is inserted at
        // that index. For example, if row 2 holds "A", a new row with "A" becomes row 2.
        Object masterColumnValue = getValue(rowIndex, getMasterColumnIndex());
        insertRow(rowIndex, masterColumnValue);
    }

    public LNTableCellType getCellType(int rowIndex, int columnIndex) {
        List<DataColumn> columns = getTable().getMetaData().getDataColumnList();
        DataColumn dataColumn = columns.get(columnIndex);
        UserDefinedDataType dataType = dataColumn.getDataType();
        return valueSourceHelper.getCellType(getColumnName(
                columnIndex),
                dataType
        );
    }

    @Override
    public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
        // The first column's type decides the cell type. Only a null type falls back to the base
        // class, and the catch rethrows the same exception.
        UserDefinedDataType dataType = this.getTable().getMetaData().getDataColumnList().get(0).getDataType();
        try {
            if (dataType == null) {
                return super.getCellTypeForMasterColumnInEmptyRow();
            }
        } catch (IllegalStateException e) {
            throw passThrough(e);
        }

        return DataTypeCellFormatFactory.getCellTypeFromDataType(dataType);
    }

    public int getColumnCount() {
        return this.getTable().getMetaData().getColumnCount();
    }

    public void moveRow(int rowIndex, int deltaY) {
        InputDataRow cell = getList().get(rowIndex);
        // Going down, insert past the target and then remove the original, which has not shifted.
        // Going up, the insert shifts the original by one. For rowIndex 2 and deltaY 1, the row is
        // added at 4 and index 2 is removed, so it ends at 3. For deltaY -1 it is added at 1 and
        // index 3 is removed.
        int destPos = deltaY > 0 ? rowIndex + deltaY + 1 : rowIndex + deltaY;
        int originPos = deltaY > 0 ? rowIndex : rowIndex + 1;

        getList().add(destPos, cell);
        // removeRows also writes the table back to the provider and fires its own change before
        // the one below.
        removeRows(Collections.singletonList(originPos));
        fireModelChanged();
    }

    public final Object getValue(int rowIndex, int columnIndex) {
        InputDataRow row = getList().get(rowIndex);
        Data data = row.getData(columnIndex);
        // The column name lets the helper choose how to turn the stored Data into a display value.
        return valueSourceHelper.toDisplayValue(getColumnName(columnIndex), data);
    }

    public void setValue(int rowIndex, int columnIndex, Object value) {
        // Only the row index and column name are passed on; the helper performs the write.
        valueSourceHelper.setValue(rowIndex, getColumnName(columnIndex), value);
        fireModelChanged();
    }

    @Override
    public void removeRows(List<Integer> rowIndices) {
        super.removeRows(rowIndices);
        // After the base class removes the rows, the changed table is stored again under the
        // element ID.
        dataProvider.setScriptTable(tableElement.getElementID(), getTable());
        fireModelChanged();
    }


    public final void insertRow(int rowIndex, Object masterColumnValue) {
        // Keyed by the master column's name, so the helper knows which column receives
        // masterColumnValue.
        valueSourceHelper.insertRow(rowIndex, getColumnName(getMasterColumnIndex()), masterColumnValue);
        fireModelChanged();
    }

    @Override
    public void setViewModeState(ListEditorModel.ViewModeState viewModeState) {
        switch (viewModeState) {
            case RUNNING:
                try {
                    // SCRIPT_TABLE_CACHED applies only while the handler is enabled and the base
                    // transition runs. The finally block resets it to NOT_CACHED even if one of
                    // those calls throws.
                    valueSourceHelper.getDataProvider().setValidationCacheState(DOMVariableDataProvider.ValidationCacheState.SCRIPT_TABLE_CACHED);
                    valueSourceHelper.getDataProvider().enableValueChangeHandler();
                    super.setViewModeState(viewModeState);
                } finally {
                    valueSourceHelper.getDataProvider().setValidationCacheState(DOMVariableDataProvider.ValidationCacheState.NOT_CACHED);
                }
                return;


            case PAUSED:
                // The base transition runs before the provider's value-change handler is disabled.
                super.setViewModeState(viewModeState);
                valueSourceHelper.getDataProvider().disableValueChangeHandler(true);
                return;

        }

        // Reached only by a state that neither case handles.
        throw new IllegalStateException("snh: unknown ViewMOdeState: " + viewModeState);

    }

    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
        try {
            if (value instanceof String) {
                String s = (String) value;

                // Empty strings are refused here. Any other value is left to the base rule.
                if (StringUtil.isEmpty(s)) {
                    return false;
                }
            }

        } catch (IllegalStateException e) {
            throw passThrough(e);
        }
        return super.isMasterColumnValueInsertable(value);
    }

    private static IllegalStateException passThrough(IllegalStateException e) {
        return e;
    }
}
