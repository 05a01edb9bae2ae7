package com.calnolio.base.collection.set;

import com.calnolio.base.collection.iterate.ObjectIterable;

/** Stands in for the framework type {@code com.calnolio.base.collection.set.RSet}: a readable set. */
public interface RSet<T> extends ObjectIterable<T> {

	int size();

	default boolean isEmpty() {
		return size() == 0;
	}

	boolean contains(Object element);
}
