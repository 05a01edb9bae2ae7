/*
 * Adapts a value source configuration to the list editor's table model: each row shows the display
 * value of the matching entry in the configuration's show list, and column labels come from the
 * same configuration. Cells are read-only, since setValue and insertRow throw, and the model
 * always reports a single column. FI data model changes call the subclass's updateValues, which
 * keeps the list returned by getList in step.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;

import calnolio.api.dashboard.fidataaccess.FIDataModelListener;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractListChoiceListEditorModel<T> extends AbstractListEditorModel<T> implements FIDataModelListener {
    private final DOMVariableDataProvider dataProvider;
    private final ValueSourceCapable valueSourceCapable;

    protected AbstractListChoiceListEditorModel(int columnCount,
                                                DOMVariableDataProvider dataProvider,
                                                ValueSourceCapable valueSourceCapable) {
        super(columnCount);

        this.valueSourceCapable = valueSourceCapable;
        this.dataProvider = dataProvider;

        // One header row, whose labels getColumnLabel takes from the value source configuration.
        setColumnLabelRowCount(1);
    }

    public abstract void updateValues();

    protected abstract List<T> getList();

    @Override
    public void fiDataModelChanged() {
        updateValues();
    }

    @Override
    public final Object getValue(int row, int column) {
        // The column is ignored; the show list is fetched from the configuration on every call and
        // its entry at row is converted with toDisplayValue, so row must lie within that list.
        return valueSourceCapable.getValueSourceConfiguration()
                .toDisplayValue(dataProvider, valueSourceCapable.getValueSourceConfiguration().getShowList(dataProvider).get(row));
    }

    @Override
    @NotNull
    public Data getColumnLabel(int row, int column) {
        return valueSourceCapable.getValueSourceConfiguration().getColumnLabel(row, column);
    }

    @Override
    public final void insertRow(int row, Object value) {
        throw new UnsupportedOperationException("snh - not allowed: insertRow");
    }

    @Override
    public final LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return null;
    }

    @Override
    public final LNCellFormat getCellFormat(int row, int column) {
        return null;
    }

    @Override
    public final void setValue(int row, int column, Object value) {
        throw new UnsupportedOperationException("snh - not allowed: setValue");
    }

    @Override
    public final int getColumnCount() {
        // Fixed at one, whatever column count the constructor passed to the superclass.
        return 1;
    }

    @Override
    public final LNTableCellType getCellType(int row, int column) {
        return null;
    }

    @Override
    public final LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
        return null;
    }

    protected final ValueSourceCapable getValueSourceCapable() {
        return valueSourceCapable;
    }

    protected DOMVariableDataProvider getDataProvider() {
        return dataProvider;
    }
}
