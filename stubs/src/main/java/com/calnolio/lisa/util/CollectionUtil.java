package com.calnolio.lisa.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.CollectionUtil}.
 */
public final class CollectionUtil {
	private CollectionUtil() {
	}

	/** @return the elements' texts separated by ", ", e.g. "a, b, c"; "" for an empty collection */
	public static String buildListString(Collection<?> elements) {
		StringBuilder text = new StringBuilder();
		for (Object element : elements) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(element);
		}
		return text.toString();
	}

	/** Adds the remaining elements of the iterator to the collection. */
	public static <T> void addAllToCollection(Collection<? super T> collection, Iterator<? extends T> elements) {
		while (elements.hasNext()) {
			collection.add(elements.next());
		}
	}

	@SafeVarargs
	public static <T> Set<T> newHashSet(T... elements) {
		Set<T> set = new HashSet<>();
		for (T element : elements) {
			set.add(element);
		}
		return set;
	}
}
