package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SelectionField}. */
public class SelectionField {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SelectionField.PopupSize}. */
	public static class PopupSize {
	}
}
