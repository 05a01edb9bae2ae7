package com.calnolio.base.collection;

import java.util.Iterator;
import java.util.List;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.RList;

/** Stands in for the framework type {@code com.calnolio.base.collection.JdkCollectionBridge}: views between JDK and framework collections. */
public class JdkCollectionBridge {

	private JdkCollectionBridge() {
	}

	/** A live view of a JDK iterable. */
	@SuppressWarnings("unchecked")
	public static <T> ObjectIterable<T> asYdkObjectIterable(Iterable<? extends T> iterable) {
		return () -> (Iterator<T>) iterable.iterator();
	}

	/** A view of a JDK iterator. */
	public static <T> ObjectIterator<T> asYdkObjectIterator(Iterator<? extends T> iterator) {
		return new ObjectIterator<>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public T next() {
				return iterator.next();
			}

			@Override
			public void remove() {
				iterator.remove();
			}
		};
	}

	/** An unmodifiable JDK list view of a framework list. */
	public static <T> List<T> asJdkList(RList<? extends T> list) {
		return new java.util.AbstractList<>() {
			@Override
			public T get(int index) {
				return list.get(index);
			}

			@Override
			public int size() {
				return list.size();
			}
		};
	}
}
