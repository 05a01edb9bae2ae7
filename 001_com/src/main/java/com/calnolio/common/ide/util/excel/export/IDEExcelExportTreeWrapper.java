package com.calnolio.common.ide.util.excel.export;

import com.calnolio.lisa.excel.export.ExcelExportTree;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * If your implementation of {@link IDEExcelExportTree} does not implement
 * {@link com.calnolio.lisa.excel.export.ExcelExportTree} you can use this
 * class to wrap your {@link IDEExcelExportTree} implementation
 * and use it for Excel export.
 *
 * To do so, create a new instance of this class as your new initial
 * export object instead of using your {@link IDEExcelExportTree} implementation directly.
 */
public final class IDEExcelExportTreeWrapper implements ExcelExportTree {

    private final IDEExcelExportTree tree;

    /**
     * Wraps the given {@link IDEExcelExportTree} to be usable as {@link com.calnolio.lisa.excel.export.ExcelExportTree}.
     *
     * @param tree The {@link IDEExcelExportTree} to wrap up
     */
    public IDEExcelExportTreeWrapper(@NotNull IDEExcelExportTree tree){
        this.tree = tree;
    }

    @Override
    public Object getRoot() {
        return tree.getRoot();
    }

    @Override
    public int getChildCount(Object o) {
        return tree.getChildCount(o);
    }

    @Override
    public Object getChild(Object o, int i) {
        return tree.getChild(o, i);
    }

    @Override
    public int getColumnSpanning(int i, int column) {
        // The row index is dropped, because IDEExcelExportTree spans per column only; every row
        // gets the same spanning for a column.
        return tree.getColumnSpanning(column);
    }

    @Override
    public int getColumnLabelSpanning(int labelRow, int column) {
        return tree.getColumnLabelSpanning(labelRow, column);
    }

    @Override
    public int getColumnCount() {
        return tree.getColumnCount();
    }

    @Override
    public int getColumnLabelRowCount() {
        return tree.getColumnLabelRowCount();
    }

    @Override
    public Object getDataItem(Object o, int i) {
        return tree.getDataItem(o, i);
    }

    @Override
    public Object getColumnLabel(int y, int x) {
        return tree.getColumnLabel(y, x);
    }

    @Override
    public int getColumnWidth(int columnIndex, UIScaleContext context) {
        // The UIScaleContext is ignored, so the width is returned unscaled.
        return tree.getColumnWidth(columnIndex);
    }

    @Override
    public int getRowHeight(Object o, boolean expanded, UIScaleContext context) {
        // Row height ignores the UIScaleContext as well.
        return tree.getRowHeight(o, expanded);
    }

    @Override
    public int getColumnLabelRowHeight(int y, UIScaleContext context) {
        // Column label row height is not scaled either.
        return tree.getColumnLabelRowHeight(y);
    }

    @Override
    public LNCellFormat getCellFormat(Object o, int indexInRow) {
        // A new LNCellFormat is converted on every call, or null is returned so the default
        // formatting applies.
        final IDEExcelCellFormat cellFormat = tree.getCellFormat(o, indexInRow);
        return cellFormat == null ? null : cellFormat.toLNCellFormat();
    }

    @Override
    public LNCellFormat getColumnLabelFormat(int row, int column) {
        // As with cell formats, a null label format stays null.
        final IDEExcelCellFormat columnLabelFormat = tree.getColumnLabelFormat(row, column);
        return columnLabelFormat == null ? null : columnLabelFormat.toLNCellFormat();
    }

    @Override
    public boolean isRootVisible() {
        return tree.isRootVisible();
    }

    @Override
    public boolean isCollapsed(Object o) {
        return tree.isCollapsed(o);
    }

    @NotNull
    @Override
    public Data getSheetName() {
        return tree.getSheetName();
    }

    @Override
    public void prepareExport() {
        tree.prepareExport();
    }

}
