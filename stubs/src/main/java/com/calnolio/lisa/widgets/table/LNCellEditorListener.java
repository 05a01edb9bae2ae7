package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellEditorListener}.
 * <p>
 * How a cell editor tells its table that the user ended the edit.
 */
public interface LNCellEditorListener {

	/**
	 * The user confirmed the edit (Enter, a choice in a list, a dialog's OK): the table commits it.
	 */
	void editingCommitRequested(LNCellEditor editor);

	/**
	 * The user dropped the edit (Escape, a dialog's Cancel): the table aborts it.
	 */
	void editingAbortRequested(LNCellEditor editor);
}
