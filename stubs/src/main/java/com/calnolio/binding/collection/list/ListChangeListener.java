package com.calnolio.binding.collection.list;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.ListChangeListener}: told each single change of an observable list, with the indexes and items before and after. */
@FunctionalInterface
public interface ListChangeListener<T> {
	void change(R_ObservableList<T> list, ListChange change, int indexInOld, int indexInNew, T oldItem, T newItem);
}
