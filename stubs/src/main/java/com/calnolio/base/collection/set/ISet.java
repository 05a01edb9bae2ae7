package com.calnolio.base.collection.set;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stands in for the framework type {@code com.calnolio.base.collection.set.ISet}: an immutable set (iteration in insertion order). */
public interface ISet<T> extends RSet<T> {

	/** The distinct elements of {@code elements}. */
	static <T> ISet<T> ofAll(Iterable<? extends T> elements) {
		LinkedHashSet<T> set = new LinkedHashSet<>();
		elements.forEach(set::add);
		return new Impl<>(set);
	}

	/** Helper: the set on a JDK set that no one else holds. */
	final class Impl<T> implements ISet<T> {
		private final Set<T> set;

		Impl(Set<T> set) {
			this.set = set;
		}

		@Override
		public int size() {
			return set.size();
		}

		@Override
		public boolean contains(Object element) {
			return set.contains(element);
		}

		@Override
		public Iterator<T> iterator() {
			return Collections.unmodifiableSet(set).iterator();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Impl && set.equals(((Impl<?>) o).set);
		}

		@Override
		public int hashCode() {
			return set.hashCode();
		}

		@Override
		public String toString() {
			return set.toString();
		}
	}
}
