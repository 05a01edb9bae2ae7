package com.calnolio.lisa.widgets.listeditor;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorFocusedRowListener}.
 */
@FunctionalInterface
public interface ListEditorFocusedRowListener {

	/**
	 * @param focusedRow the model row now focused, -1 for none
	 */
	void focusedRowChanged(int focusedRow);
}
