package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableSelectionListener}.
 */
public interface LNTableSelectionListener {

	/**
	 * Called before the selection changes; throwing the exception keeps the old selection.
	 */
	void selectionWillChange(LNTableSelectionEvent event) throws SelectionVetoException;

	/**
	 * Called after the selection changed.
	 */
	void selectionChanged(LNTableSelectionEvent event);
}
