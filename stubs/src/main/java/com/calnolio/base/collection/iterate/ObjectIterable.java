package com.calnolio.base.collection.iterate;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Stands in for the framework type {@code com.calnolio.base.collection.iterate.ObjectIterable}.
 * A re-iterable sequence with lazy functional operations; its single abstract method is {@link #iterator()}, so a lambda
 * returning an iterator is an ObjectIterable.
 */
@FunctionalInterface
public interface ObjectIterable<T> extends Iterable<T> {

	/** The given elements in order. */
	@SafeVarargs
	static <T> ObjectIterable<T> of(T... elements) {
		var list = Collections.unmodifiableList(Arrays.asList(elements.clone()));
		return list::iterator;
	}

	/** A sequential stream over the elements. */
	default Stream<T> stream() {
		return StreamSupport.stream(spliterator(), false);
	}

	/** The elements mapped by {@code mapper}, computed on each iteration. */
	default <R> ObjectIterable<R> map(Function<? super T, ? extends R> mapper) {
		return () -> stream().<R>map(mapper).iterator();
	}

	/** The elements gathered by {@code collector}, in order. */
	default <R, A> R collect(Collector<? super T, A, R> collector) {
		return stream().collect(collector);
	}

	/** The elements that {@code predicate} accepts, computed on each iteration. */
	default ObjectIterable<T> filter(Predicate<? super T> predicate) {
		return () -> stream().filter(predicate).iterator();
	}

	/** The elements of the iterables that {@code mapper} returns for each element, one after the other. */
	default <R> ObjectIterable<R> flatMap(Function<? super T, ? extends Iterable<? extends R>> mapper) {
		return () -> stream().<R>flatMap(e -> StreamSupport.stream(mapper.apply(e).spliterator(), false)).iterator();
	}

	/** These elements, then those of {@code other}. */
	default ObjectIterable<T> followedBy(Iterable<? extends T> other) {
		return () -> Stream.<T>concat(stream(), StreamSupport.stream(other.spliterator(), false)).iterator();
	}

	/** Whether any element satisfies {@code predicate}. */
	default boolean anyMatch(Predicate<? super T> predicate) {
		return stream().anyMatch(predicate);
	}

	/** Whether there is an element that is not null. */
	default boolean isPresent() {
		return anyMatch(e -> e != null);
	}

	/** The first element, or null if there is none. */
	default T firstOrNull() {
		Iterator<T> it = iterator();
		return it.hasNext() ? it.next() : null;
	}

	/** An iterator with the JDK's contract. */
	@Override
	Iterator<T> iterator();
}
