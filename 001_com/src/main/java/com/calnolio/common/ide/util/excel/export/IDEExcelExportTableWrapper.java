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
    public int getRowHeight(int i) {
        return table.getRowHeight(i);
    }

    @Override
    public int getColumnWidth(int i) {
        return table.getColumnWidth(i);
    }

    @Override
    public int getColumnSpanning(int i, int i1) {
        // Both indices are passed through unchanged; the column is a local index within its
        // formatting zone.
        return table.getColumnSpanning(i, i1);
    }

    @Override
    public int getRowLabelColumnCount() {
        return table.getRowLabelColumnCount();
    }

    @Override
    public Object getRowLabel(int i, int i1) {
        return table.getRowLabel(i, i1);
    }

    @Override
    public int getColumnLabelRowCount() {
        return table.getColumnLabelRowCount();
    }

    @Override
    public Object getColumnLabel(int i, int i1) {
        return table.getColumnLabel(i, i1);
    }

    @Override
    public Object getDataItem(int i, int i1) {
        return table.getDataItem(i, i1);
    }

    @Override
    public LNCellFormat getCellFormat(int i, int i1) {
        // A null format is passed on as null, so the default formatting is used for that cell.
        final IDEExcelCellFormat cellFormat = table.getCellFormat(i, i1);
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
