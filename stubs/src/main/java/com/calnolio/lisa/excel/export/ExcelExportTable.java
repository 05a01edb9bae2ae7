package com.calnolio.lisa.excel.export;

import com.calnolio.lisa.widgets.table.LNCellFormat;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.excel.export.ExcelExportTable}.
 * <p>
 * A table written to a sheet: column label rows on top, row label columns on the left, then the data cells. Widths
 * and heights are in screen pixels; a spanning greater than 1 merges the cell with the cells to its right.
 */
public interface ExcelExportTable extends ExcelExportObject {

	int getColumnCount();

	int getRowCount();

	/** @return the height of the data row in pixels (0 or less for the default) */
	int getRowHeight(int row);

	/** @return the width of the data column in pixels (0 or less for the default) */
	int getColumnWidth(int column);

	/** @return how many columns the data cell spans (1 for a plain cell) */
	int getColumnSpanning(int row, int column);

	int getRowLabelColumnCount();

	Object getRowLabel(int row, int labelColumn);

	int getColumnLabelRowCount();

	Object getColumnLabel(int labelRow, int column);

	Object getDataItem(int row, int column);

	/** @return the format of the data cell, null for the default */
	LNCellFormat getCellFormat(int row, int column);
}
