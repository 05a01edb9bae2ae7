package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.SelectionVetoException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener}.
 */
public interface LNTreeTableSelectionListener {

	/**
	 * Called before the selection changes; throwing the exception keeps the old selection.
	 */
	void selectionWillChange(LNTreeTableSelectionEvent event) throws SelectionVetoException;

	void selectionChanged(LNTreeTableSelectionEvent event);
}
