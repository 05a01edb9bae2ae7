package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.widgets.LNKeyStroke;

import javax.swing.JComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellEditor}.
 * <p>
 * The editor of a table cell. The table calls {@link #setCellEditorListener}, then
 * {@link #startEditing(LNCellInfo)} with the cell's content, shows {@link #getEditorComponent(Object)} over
 * the cell, and at the end calls {@link #commitEditing()} and takes {@link #getCellEditorValue()}, or
 * calls {@link #abortEditing()}. The editor asks the table to end editing through the listener.
 */
public interface LNCellEditor {

	/**
	 * @param listener the listener the editor tells when the user commits or aborts the edit
	 */
	void setCellEditorListener(LNCellEditorListener listener);

	/**
	 * Starts editing the cell described by the info; the editor takes the content as its value.
	 */
	void startEditing(LNCellInfo cellInfo);

	/**
	 * @return the edited value
	 */
	Object getCellEditorValue();

	/**
	 * @return the keys the editor handles itself while it edits, which the table must not act on
	 */
	LNKeyStroke[] getReservedKeys();

	/**
	 * @return whether editing starts as soon as a cell with that value is selected
	 */
	boolean isStartCellEditingOnCellSelecting(Object value);

	/**
	 * @return the component shown over the cell while editing
	 */
	JComponent getEditorComponent(Object value);

	/**
	 * @return whether and how a typed key starts editing
	 */
	EditOnKeyInput isStartEditingOnKeyInput(char keyChar);

	/**
	 * Takes the edited state as the editor's value.
	 */
	void commitEditing();

	/**
	 * Drops the edited state.
	 */
	void abortEditing();

	void setUsable(boolean usable);

	boolean isUsable();

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellEditor.EditOnKeyInput}:
	 * what a typed key does to a cell that is not being edited.
	 */
	public enum EditOnKeyInput {
		/** The key does not start editing. */
		NO,
		/** Editing starts with the cell's content; the key is dropped. */
		START_EDITING,
		/** Editing starts and the key is passed on to the editor component (replacing the content). */
		START_EDITING_AND_PASS_KEY
	}
}
