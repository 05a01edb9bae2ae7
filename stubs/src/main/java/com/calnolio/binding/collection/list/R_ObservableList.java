package com.calnolio.binding.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterator;

import ln.base_data.text.Text;
import ln.ui_visual.Visual;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.R_ObservableList}: a readable list that tells listeners how it changes. */
public interface R_ObservableList<T> extends Iterable<T> {
	T get(int index);

	boolean contains(T item);

	int indexOf(T item);

	int size();

	/** Adds a listener told before each change; returns this list. */
	R_ObservableList<T> onBeforeChange(ListChangeListener<T> listener);

	/** Adds a listener told after each change; returns this list. */
	R_ObservableList<T> onAfterChange(ListChangeListener<T> listener);

	void addChangeListener(ListChangeListener<T> listener);

	void removeChangeListener(ListChangeListener<T> listener);

	@Override
	ObjectIterator<T> iterator();

	void addCollectionListener(ListCollectionChangeListener<T> listener);

	void removeCollectionListener(ListCollectionChangeListener<T> listener);

	/** The visual shown beside an item; {@code null} for none. */
	default Visual getVisual(T item) {
		return null;
	}

	/** The text an item is shown with. */
	default Text getText(T item) {
		return Text.valueOf(String.valueOf(item));
	}

	default boolean isEmpty() {
		return size() == 0;
	}
}
