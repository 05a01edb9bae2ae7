package com.calnolio.lisa.widgets.sheet;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.CellControllerAdapter}: reacts to
 * clicks on sheet cells before they are selected; by default it does nothing.
 */
public abstract class CellControllerAdapter {

	/**
	 * @return whether a click on the cell goes to {@link #preSelectionClicked(Cell)}
	 */
	public boolean isPreSelectionClickEnabled(Cell cell) {
		return false;
	}

	/**
	 * The user clicked the cell.
	 *
	 * @return whether the click changed the sheet (which is then shown anew)
	 */
	public boolean preSelectionClicked(Cell cell) {
		return false;
	}
}
