package com.calnolio.base.collection.list;

/** Stands in for the framework type {@code com.calnolio.base.collection.list.IListBuilder}. */
public class IListBuilder<T> {
}
