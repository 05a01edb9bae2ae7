package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.ColumnWidthSupport}.
 * <p>
 * Keeps the widths of a table's columns (unscaled pixels, 0 or less for "let the table decide"), how
 * free width is spread over them, and which column a resize drag changes.
 */
public interface ColumnWidthSupport {

	int getColumnWidth(int column);

	/**
	 * @return whether the width was taken
	 */
	boolean setColumnWidth(int column, int width);

	double getColumnAdjustingWeight(int column);

	boolean setColumnAdjustingWeight(int column, double weight);

	/**
	 * @return the smallest width the user can drag the column to
	 */
	int getMinColumnWidth(int column);

	/**
	 * @return the column whose width changes when the user drags the right edge of the given column
	 */
	int getResizeColumnIndex(int column);
}
