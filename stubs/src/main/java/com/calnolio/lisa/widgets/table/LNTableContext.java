package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableContext}: the table and
 * the cell a user interaction (click, key, popup) is about.
 */
public class LNTableContext {

	private final LNTable table;
	private final LNTableCell interactedCell;

	public LNTableContext(LNTable table, LNTableCell interactedCell) {
		this.table = table;
		this.interactedCell = interactedCell;
	}

	public LNTable getTable() {
		return table;
	}

	/**
	 * @return the cell the user interacted with (a column label has a negative row)
	 */
	public LNTableCell getInteractedCell() {
		return interactedCell;
	}

	/**
	 * @return the table's selection
	 */
	public LNTableSelection getSelection() {
		return table.getSelectionModel().getSelection();
	}

	public boolean isUsable() {
		return table.isUsable();
	}
}
