package com.calnolio.binding.collection.list;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.ListChange}. */
public enum ListChange {
	ADDED, MOVED, REMOVED, REPLACED;
}
