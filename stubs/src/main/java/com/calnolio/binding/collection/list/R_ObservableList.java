package com.calnolio.binding.collection.list;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.R_ObservableList}. */
public interface R_ObservableList<T> {
}
