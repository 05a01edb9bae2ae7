package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/** Helper for the list stand-ins: the lists on a JDK {@link List}. */
abstract class ListImpl<T> implements RList<T> {

	final List<T> list;

	ListImpl(List<T> list) {
		this.list = list;
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public boolean contains(Object element) {
		return list.contains(element);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ListImpl && list.equals(((ListImpl<?>) o).list);
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public String toString() {
		return list.toString();
	}

	static final class Immutable<T> extends ListImpl<T> implements IList<T> {
		Immutable(List<T> list) {
			super(list);
		}

		@Override
		public Iterator<T> iterator() {
			return Collections.unmodifiableList(list).iterator();
		}
	}

	static final class Mutable<T> extends ListImpl<T> implements WList<T> {
		Mutable(List<T> list) {
			super(list);
		}

		@Override
		public Iterator<T> iterator() {
			return list.iterator();
		}

		@Override
		public WList<T> inject(T element) {
			list.add(element);
			return this;
		}

		@Override
		public WList<T> injectAll(Iterable<? extends T> elements) {
			elements.forEach(list::add);
			return this;
		}

		@Override
		public WList<T> absent(Object element) {
			list.remove(element);
			return this;
		}

		@Override
		public IList<T> extractIf(Predicate<? super T> predicate) {
			List<T> removed = new ArrayList<>();
			for (Iterator<T> it = list.iterator(); it.hasNext();) {
				T e = it.next();
				if (predicate.test(e)) {
					removed.add(e);
					it.remove();
				}
			}
			return new Immutable<>(removed);
		}

		@Override
		public WList<T> clear() {
			list.clear();
			return this;
		}
	}
}
