package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SelectionFieldValidator}. */
public interface SelectionFieldValidator<T> {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SelectionFieldValidator.EmptyValidator}. */
	public static class EmptyValidator<T> {
	}
}
