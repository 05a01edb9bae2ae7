package com.calnolio.base.collection.list;

import java.util.ArrayList;

/** Stands in for the framework type {@code com.calnolio.base.collection.list.IListBuilder}: collects elements into an {@link IList}. */
public final class IListBuilder<T> {

	private ArrayList<T> elements;

	private IListBuilder(int initialCapacity) {
		elements = new ArrayList<>(initialCapacity);
	}

	public static <T> IListBuilder<T> of() {
		return new IListBuilder<>(10);
	}

	public static <T> IListBuilder<T> ofInitialCapacity(int initialCapacity) {
		return new IListBuilder<>(initialCapacity);
	}

	/** Appends {@code element}. */
	public IListBuilder<T> inject(T element) {
		elements.add(element);
		return this;
	}

	/** Appends all of {@code elements}. */
	public IListBuilder<T> injectAll(Iterable<? extends T> elements) {
		elements.forEach(this.elements::add);
		return this;
	}

	/** Inserts {@code element} at {@code index}. */
	public IListBuilder<T> injectAt(int index, T element) {
		elements.add(index, element);
		return this;
	}

	public boolean contains(Object element) {
		return elements.contains(element);
	}

	/** The list built so far; the builder starts over empty. */
	public IList<T> build() {
		IList<T> list = new ListImpl.Immutable<>(elements);
		elements = new ArrayList<>();
		return list;
	}
}
