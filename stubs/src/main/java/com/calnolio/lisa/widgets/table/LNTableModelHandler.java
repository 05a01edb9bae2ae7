package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableModelHandler}: holds
 * the hooks a table passes its cells through.
 */
public final class LNTableModelHandler {

	private LNTableModelHandler() {
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableModelHandler.CellFormatHandler}:
	 * gets the last word on each cell's format.
	 */
	public interface CellFormatHandler {

		/**
		 * @param format the format the format model gave the cell
		 * @return the format to use
		 */
		LNCellFormat createCellFormat(LNCellFormat format, int row, int column);

		/**
		 * @return whether editable cells are marked (with a background) so the user sees them
		 */
		boolean isHighLightEditableCells();
	}
}
