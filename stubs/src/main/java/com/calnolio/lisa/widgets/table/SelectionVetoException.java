package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.SelectionVetoException}: a
 * selection listener refuses a selection change.
 */
public class SelectionVetoException extends Exception {

	private static final long serialVersionUID = 1L;

	public SelectionVetoException() {
		super();
	}

	public SelectionVetoException(String message) {
		super(message);
	}
}
