package com.calnolio.binding.collection.list;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.W_ObservableList}. */
public class W_ObservableList<T> {
}
