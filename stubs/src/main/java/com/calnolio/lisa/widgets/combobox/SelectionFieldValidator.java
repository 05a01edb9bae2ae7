package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.selection.SelectionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SelectionFieldValidator}: decides
 * whether the user may select an item.
 *
 * @param <T> the type of the items
 */
@FunctionalInterface
public interface SelectionFieldValidator<T> {

	/**
	 * @throws SelectionException with the message shown to the user if the item may not be selected
	 */
	void checkSelection(T selectedItem) throws SelectionException;

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SelectionFieldValidator.EmptyValidator}:
	 * allows every item.
	 */
	public static class EmptyValidator<T> implements SelectionFieldValidator<T> {
		@Override
		public void checkSelection(T selectedItem) {
			// every item may be selected
		}
	}
}
