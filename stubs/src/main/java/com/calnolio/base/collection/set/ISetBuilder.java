package com.calnolio.base.collection.set;

import java.util.LinkedHashSet;

/** Stands in for the framework type {@code com.calnolio.base.collection.set.ISetBuilder}: collects elements into an {@link ISet}. */
public final class ISetBuilder<T> {

	private LinkedHashSet<T> elements = new LinkedHashSet<>();

	private ISetBuilder() {
	}

	public static <T> ISetBuilder<T> of() {
		return new ISetBuilder<>();
	}

	public ISetBuilder<T> inject(T element) {
		elements.add(element);
		return this;
	}

	/** The set built so far; the builder starts over empty. */
	public ISet<T> build() {
		ISet<T> set = new ISet.Impl<>(elements);
		elements = new LinkedHashSet<>();
		return set;
	}
}
