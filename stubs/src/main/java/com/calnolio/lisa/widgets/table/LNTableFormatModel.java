package com.calnolio.lisa.widgets.table;

import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

/**
 * How the cells of an {@link LNTable} look: their formats, symbols and the column widths. Implemented
 * by {@link DefaultLNTableFormatModel} and the list editor's view model.
 */
public interface LNTableFormatModel {

	/**
	 * @param selected whether the cell is selected
	 * @return the format of a data cell
	 */
	LNCellFormat getCellFormat(int row, int column, boolean selected);

	/**
	 * @return the format of a column label cell
	 */
	LNCellFormat getColumnLabelFormat(int labelRow, int column);

	/**
	 * @return a symbol shown in the cell in front of its content (e.g. a sort marker), or Symbol.NIL
	 */
	Symbol getSymbol(int row, int column);

	/**
	 * @return the width of the column in pixels for the scale, or 0 to leave it to the table
	 */
	int getColumnWidth(int column, UIScaleContext uiScaleContext);

	/**
	 * The user resized the column.
	 */
	void setColumnWidth(int column, int width);

	/**
	 * @return how much of free width the column takes, relative to the other columns
	 */
	double getColumnAdjustingWidth(int column);

	void setColumnAdjustingWidth(int column, double weight);
}
