package com.calnolio.binding.collection.list;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.ListChange}: how an observable list changed at one position. */
public enum ListChange {
	ADDED, REMOVED, REPLACED, MOVED
}
