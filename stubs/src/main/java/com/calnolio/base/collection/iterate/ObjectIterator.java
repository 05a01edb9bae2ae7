package com.calnolio.base.collection.iterate;

/** Stands in for the framework type {@code com.calnolio.base.collection.iterate.ObjectIterator}. */
public interface ObjectIterator<T> {
}
