package com.calnolio.base.collection.iterate;

import java.util.Iterator;

/** Stands in for the framework type {@code com.calnolio.base.collection.iterate.ObjectIterator}: an iterator. */
public interface ObjectIterator<T> extends Iterator<T> {
}
