package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.Column}.
 * <p>
 * One column of a column based list editor model: the label, and for a row object its value, format
 * and cell type, and how an edited value goes into it.
 *
 * @param <T> the type of the row objects
 */
public interface Column<T> {

	Object getValue(T rowObject, int rowIndex);

	Data getColumnLabel(int labelRow);

	/**
	 * Writes an edited value into the row object.
	 *
	 * @return whether the row object changed
	 */
	boolean updateRowObject(T rowObject, Object value, int rowIndex);

	LNCellFormat getCellFormat(T rowObject);

	LNTableCellType getCellType(T rowObject);
}
