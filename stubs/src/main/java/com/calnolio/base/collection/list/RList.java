package com.calnolio.base.collection.list;

import java.util.function.Predicate;

import com.calnolio.base.collection.iterate.ObjectIterable;

/** Stands in for the framework type {@code com.calnolio.base.collection.list.RList}: a readable, indexed list. */
public interface RList<T> extends ObjectIterable<T> {

	int size();

	T get(int index);

	default boolean isEmpty() {
		return size() == 0;
	}

	boolean contains(Object element);

	/** The elements that {@code predicate} accepts, as an immutable list. */
	@Override
	default IList<T> filter(Predicate<? super T> predicate) {
		return IList.ofAll(ObjectIterable.super.filter(predicate));
	}
}
