package com.calnolio.lisa.widgets.listeditor;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorModelListener}.
 */
public interface ListEditorModelListener {

	/**
	 * The rows may have changed anywhere.
	 */
	void modelChanged();

	/**
	 * The values of a column changed.
	 */
	void columnValueChanged(int column);
}
