package com.calnolio.lisa.widgets.table;

import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.TableSelection}: the selected
 * cells of a table and the cell with the focus.
 */
public interface TableSelection {

	/**
	 * @return the focused cell, or null
	 */
	TableCell getFocusedCell();

	/**
	 * @return all selected cells
	 */
	List<? extends TableCell> getSelectedCells();
}
