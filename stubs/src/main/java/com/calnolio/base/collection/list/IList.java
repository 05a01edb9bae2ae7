package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.Arrays;

/** Stands in for the framework type {@code com.calnolio.base.collection.list.IList}: an immutable list. */
public interface IList<T> extends RList<T> {

	@SafeVarargs
	static <T> IList<T> of(T... elements) {
		return new ListImpl.Immutable<>(new ArrayList<>(Arrays.asList(elements)));
	}

	/** The elements of {@code elements} in iteration order. */
	static <T> IList<T> ofAll(Iterable<? extends T> elements) {
		if (elements instanceof ListImpl.Immutable) {
			@SuppressWarnings("unchecked")
			IList<T> list = (IList<T>) elements;
			return list;
		}
		ArrayList<T> list = new ArrayList<>();
		elements.forEach(list::add);
		return new ListImpl.Immutable<>(list);
	}
}
