package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.stream.Collector;

/** Stands in for the framework type {@code com.calnolio.base.collection.list.WList}: a writable list. */
public interface WList<T> extends RList<T> {

	static <T> WList<T> of() {
		return new ListImpl.Mutable<>(new ArrayList<>());
	}

	/** A new writable list holding the elements of {@code elements}. */
	static <T> WList<T> ofAll(Iterable<? extends T> elements) {
		ArrayList<T> list = new ArrayList<>();
		elements.forEach(list::add);
		return new ListImpl.Mutable<>(list);
	}

	/** Appends {@code element}. */
	WList<T> inject(T element);

	/** Appends all of {@code elements}. */
	WList<T> injectAll(Iterable<? extends T> elements);

	/** Removes the first occurrence of {@code element}. */
	WList<T> absent(Object element);

	/** Removes and returns the elements that {@code predicate} accepts. */
	IList<T> extractIf(Predicate<? super T> predicate);

	WList<T> clear();

	default <R, A> R collect(Collector<? super T, A, R> collector) {
		return stream().collect(collector);
	}
}
