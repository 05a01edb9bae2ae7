package com.calnolio.base.collection.list;

/** Stands in for the framework type {@code com.calnolio.base.collection.list.RList}. */
public class RList<T> {
}
