package com.calnolio.common.ide.util.excel.export;

import com.calnolio.lisa.excel.export.ExcelExportTable;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * If your implementation of {@link IDEExcelExportTable} does not implement
 * {@link com.calnolio.lisa.excel.export.ExcelExportTable} you can use this
 * class to wrap your {@link IDEExcelExportTable} implementation
 * and use it for Excel export.
 *
 * To do so, create a new instance of this class as your new initial
 * export object instead of using your {@link IDEExcelExportTable} implementation directly.
 */
public final class IDEExcelExportTableWrapper implements ExcelExportTable {

    private final IDEExcelExportTable table;

    /**
     * Wraps the given {@link IDEExcelExportTable} to be usable as {@link com.calnolio.lisa.excel.export.ExcelExportTable}.
     *
     * @param table The {@link IDEExcelExportTable} to wrap up
     */
    public IDEExcelExportTableWrapper(@NotNull IDEExcelExportTable table){
        this.table = table;
    }

    @Override
    public int getColumnCount() {
        return table.getColumnCount();
    }

    @Override
    public int getRowCount() {
        return table.getRowCount();
    }

    @Override
    public int getRowHeight(int row) {
        return table.getRowHeight(row);
    }

    @Override
    public int getColumnWidth(int column) {
        return table.getColumnWidth(column);
    }

    @Override
    public int getColumnSpanning(int row, int column) {
        // Both indices are passed through unchanged; the column is a local index within its
        // formatting zone.
        return table.getColumnSpanning(row, column);
    }

    @Override
    public int getRowLabelColumnCount() {
        return table.getRowLabelColumnCount();
    }

    @Override
    public Object getRowLabel(int row, int labelColumn) {
        return table.getRowLabel(row, labelColumn);
    }

    @Override
    public int getColumnLabelRowCount() {
        return table.getColumnLabelRowCount();
    }

    @Override
    public Object getColumnLabel(int labelRow, int column) {
        return table.getColumnLabel(labelRow, column);
    }

    @Override
    public Object getDataItem(int row, int column) {
        return table.getDataItem(row, column);
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        // A null format is passed on as null, so the default formatting is used for that cell.
        final IDEExcelCellFormat cellFormat = table.getCellFormat(row, column);
        // A new LNCellFormat is built on every call; nothing is cached.
        return cellFormat == null ? null : cellFormat.toLNCellFormat();
    }

    @NotNull
    @Override
    public Data getSheetName() {
        return table.getSheetName();
    }

    @Override
    public void prepareExport() {
        table.prepareExport();
    }

}
