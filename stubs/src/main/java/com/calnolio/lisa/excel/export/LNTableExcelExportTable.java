package com.calnolio.lisa.excel.export;

import javax.swing.table.TableColumnModel;

import com.calnolio.lisa.widgets.table.AbstractLNTableModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTable;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.excel.export.LNTableExcelExportTable}.
 * <p>
 * An {@link LNTable} as a sheet: its rows, columns (in their shown order and widths), column and row labels, values
 * and cell formats as the table shows them.
 */
public class LNTableExcelExportTable implements ExcelExportTable {
	private final LNTable table;
	private final Data sheetName;

	public LNTableExcelExportTable(LNTable table, Data sheetName) {
		this.table = table;
		this.sheetName = sheetName;
	}

	public LNTable getTable() {
		return table;
	}

	private AbstractLNTableModel model() {
		return table.getModel();
	}

	@Override
	public Data getSheetName() {
		return sheetName;
	}

	@Override
	public void prepareExport() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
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
		TableColumnModel columns = table.getColumnModel();
		return column < columns.getColumnCount() ? columns.getColumn(column).getWidth() : 0;
	}

	@Override
	public int getColumnSpanning(int row, int column) {
		return 1;
	}

	@Override
	public int getRowLabelColumnCount() {
		return model().getRowLabelColumnCount();
	}

	@Override
	public Object getRowLabel(int row, int labelColumn) {
		return model().getRowLabel(table.convertRowIndexToModel(row), labelColumn);
	}

	@Override
	public int getColumnLabelRowCount() {
		return Math.max(model().getColumnLabelRowCount(), 0);
	}

	@Override
	public Object getColumnLabel(int labelRow, int column) {
		return model().getColumnLabel(labelRow, table.convertColumnIndexToModel(column));
	}

	@Override
	public Object getDataItem(int row, int column) {
		return table.getValueAt(row, column);
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		return table.getCellFormat(row, column);
	}

	@Override
	public String toString() {
		return "LNTableExcelExportTable[" + sheetName + "]";
	}
}
