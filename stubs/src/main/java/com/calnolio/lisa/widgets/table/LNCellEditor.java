package com.calnolio.lisa.widgets.table;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellEditor}. */
public interface LNCellEditor {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellEditor.EditOnKeyInput}. */
	public static class EditOnKeyInput {
	}
}
