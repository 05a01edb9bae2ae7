package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Column definition of the explorer view. Computes the tree table model data for a specific column.
 * 
 */
interface ExplorerColumn {

	/**
	 * @return the width in pixels for the column
	 * @param configuredValue
	 *            configuration value
	 */
	int getColumnWidth(int configuredValue);

	/**
	 * Returns the cell format. If the column has no specific format for the node, the passed format is returned.
	 */
	LNCellFormat getCellFormat(LNCellFormat format, Object node, CubeContext cubeContext);

	/**
	 * The column label for the specific column
	 */
	Object getColumnLabel();
	/**
	 * @return the number of columns that are spanned by this column label.
	 */
	int getColumnLabelSpanning();

	/**
	 * Returns the column index to resize for the given column index.
	 * 
	 * @param idx
	 *            the column index given
	 * @return the column index to resize
	 */
	int getResizeColumnIndex(int idx);

	/**
	 * Returns the format of the header for this column
	 * 
	 * @param format
	 *            the default header format
	 */
	LNCellFormat getColumnLabelFormat(LNCellFormat format);
	
	/**
	 * Returns the data item of the node for this column.
	 */
	Object getDataItem(Object o, CubeContext context);

	/**
	 * Sets the data item of the node for this column.
	 */
	boolean setDataItem(Object o, Object aValue, CubeContext context);

	/**
	 * Never null; the tooltip of the node for this column.
	 */
	@NotNull
	Data getToolTip(Object node);

	/**
	 * Gets the symbol the table would show anyway and returns the one to show for this column; the
	 * result must not be null.
	 */
	@NotNull
	Symbol getSymbol(Object node, @NotNull Symbol initial);

	/**
	 * Editor for the node in this column; the flag tells whether the data type restrictions are
	 * applied to the input.
	 */
	Object createValueEditor(Object node, CubeContext context, boolean applyDataTypeRestrictions);

	/**
	 * Cell type of the node in this column; null when the column defines none.
	 */
	LNTableCellType getCellType(Object node, CubeContext context);
}
