package com.calnolio.binding.collection.list;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.ListCollectionChangeListener}. */
public class ListCollectionChangeListener<T> {
}
