package com.calnolio.binding.collection.list;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import com.calnolio.base.collection.iterate.ObjectIterator;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.W_ObservableList}: a writable list that tells listeners each change (items are injected and extracted). */
public class W_ObservableList<T> implements R_ObservableList<T> {
	private final List<T> items = new ArrayList<>();
	private final List<ListChangeListener<T>> beforeListeners = new CopyOnWriteArrayList<>();
	private final List<ListChangeListener<T>> changeListeners = new CopyOnWriteArrayList<>();
	private final List<ListCollectionChangeListener<T>> collectionListeners = new CopyOnWriteArrayList<>();

	protected W_ObservableList() {
	}

	public static <T> W_ObservableList<T> of() {
		return new W_ObservableList<>();
	}

	public static <T> W_ObservableList<T> of(Iterable<? extends T> initial) {
		W_ObservableList<T> list = new W_ObservableList<>();
		for (T t : initial) {
			list.items.add(t);
		}
		return list;
	}

	@Override
	public synchronized T get(int index) {
		return items.get(index);
	}

	@Override
	public synchronized boolean contains(T item) {
		return items.contains(item);
	}

	@Override
	public synchronized int indexOf(T item) {
		return items.indexOf(item);
	}

	@Override
	public synchronized int size() {
		return items.size();
	}

	@Override
	public synchronized boolean isEmpty() {
		return items.isEmpty();
	}

	/** Adds the item at the end. */
	public void inject(T item) {
		injectAt(size(), item);
	}

	public void injectAll(Iterable<? extends T> newItems) {
		List<T> added = new ArrayList<>();
		for (T t : newItems) {
			int index;
			synchronized (this) {
				index = items.size();
			}
			fire(beforeListeners, ListChange.ADDED, -1, index, null, t);
			synchronized (this) {
				items.add(t);
			}
			fire(changeListeners, ListChange.ADDED, -1, index, null, t);
			added.add(t);
		}
		fireCollection(added, List.of());
	}

	public void injectAt(int index, T item) {
		fire(beforeListeners, ListChange.ADDED, -1, index, null, item);
		synchronized (this) {
			items.add(index, item);
		}
		fire(changeListeners, ListChange.ADDED, -1, index, null, item);
		fireCollection(List.of(item), List.of());
	}

	/** Removes the item; {@code false} when it wasn't in the list. */
	public boolean extract(T item) {
		int index = indexOf(item);
		if (index < 0) {
			fireCollection(List.of(), List.of(), false);
			return false;
		}
		extractAtReturningElement(index);
		return true;
	}

	/** Removes and returns the item at the index. */
	public T extractAtReturningElement(int index) {
		T item = get(index);
		fire(beforeListeners, ListChange.REMOVED, index, -1, item, null);
		synchronized (this) {
			items.remove(index);
		}
		fire(changeListeners, ListChange.REMOVED, index, -1, item, null);
		fireCollection(List.of(), List.of(item));
		return item;
	}

	/** Removes the items that fulfil the condition. */
	public void extractIf(Predicate<? super T> condition) {
		for (int i = size() - 1; i >= 0; i--) {
			if (condition.test(get(i))) {
				extractAtReturningElement(i);
			}
		}
	}

	/** Replaces the item at the index. */
	public void replaceAt(int index, T item) {
		T old = get(index);
		fire(beforeListeners, ListChange.REPLACED, index, index, old, item);
		synchronized (this) {
			items.set(index, item);
		}
		fire(changeListeners, ListChange.REPLACED, index, index, old, item);
		fireCollection(List.of(item), List.of(old));
	}

	public void clear() {
		List<T> removed;
		synchronized (this) {
			removed = new ArrayList<>(items);
		}
		for (int i = removed.size() - 1; i >= 0; i--) {
			fire(beforeListeners, ListChange.REMOVED, i, -1, removed.get(i), null);
			synchronized (this) {
				items.remove(i);
			}
			fire(changeListeners, ListChange.REMOVED, i, -1, removed.get(i), null);
		}
		fireCollection(List.of(), removed, !removed.isEmpty());
	}

	/** A new list with the mapped items. */
	public <R> W_ObservableList<R> map(Function<? super T, ? extends R> mapper) {
		W_ObservableList<R> result = new W_ObservableList<>();
		for (T t : snapshot()) {
			result.items.add(mapper.apply(t));
		}
		return result;
	}

	/** The items as they are now. */
	public synchronized List<T> snapshot() {
		return new ArrayList<>(items);
	}

	@Override
	public ObjectIterator<T> iterator() {
		Iterator<T> it = snapshot().iterator();
		return new ObjectIterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return it.next();
			}
		};
	}

	@Override
	public R_ObservableList<T> onBeforeChange(ListChangeListener<T> listener) {
		beforeListeners.add(listener);
		return this;
	}

	@Override
	public R_ObservableList<T> onAfterChange(ListChangeListener<T> listener) {
		changeListeners.add(listener);
		return this;
	}

	@Override
	public void addChangeListener(ListChangeListener<T> listener) {
		changeListeners.add(listener);
	}

	@Override
	public void removeChangeListener(ListChangeListener<T> listener) {
		changeListeners.remove(listener);
	}

	@Override
	public void addCollectionListener(ListCollectionChangeListener<T> listener) {
		collectionListeners.add(listener);
	}

	@Override
	public void removeCollectionListener(ListCollectionChangeListener<T> listener) {
		collectionListeners.remove(listener);
	}

	private void fire(List<ListChangeListener<T>> listeners, ListChange change, int indexInOld, int indexInNew, T oldItem, T newItem) {
		for (ListChangeListener<T> l : listeners) {
			l.change(this, change, indexInOld, indexInNew, oldItem, newItem);
		}
	}

	private void fireCollection(List<T> added, List<T> removed) {
		fireCollection(added, removed, true);
	}

	private void fireCollection(List<T> added, List<T> removed, boolean happened) {
		ListCollectionChangeListener.Change change = new ListCollectionChangeListener.Change(happened);
		for (ListCollectionChangeListener<T> l : collectionListeners) {
			l.changed(this, change, added, removed);
		}
	}

	@Override
	public synchronized String toString() {
		return items.toString();
	}
}
