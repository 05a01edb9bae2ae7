package com.calnolio.common.ide.nodes.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

/**
 *
 * A List which contains elements from other lists. Useful for iterating over them.<br>
 * Be aware that this List is not synchronized. Changes to the underlying lists are reflected in this list.
 *
 */
public class ConcatenatedList<T> extends AbstractList<T> {

	public static <V> List<V> of(@NotNull List<V> list1, @NotNull List<V> list2) {
		return new ConcatenatedList<V>(list1, list2);
	}

	@SafeVarargs
	public static <V> List<V> of(List<V>... lists) {
		try {
			if (lists.length == 1) {
				return lists[0];
			}
		} catch (IndexOutOfBoundsException e) {
			throw ConcatenatedList.passThrough(e);
		}

		return new ConcatenatedList<>(lists);
	}

	private List<List<T>> lists;

	private ConcatenatedList(List<T> list1, List<T> list2) {
		this.lists = new ArrayList<>();
		this.lists.add(list1);
		this.lists.add(list2);
	}

	@SafeVarargs
	private ConcatenatedList(List<T>... lists) {
		this.lists = new ArrayList<>();
		this.lists.addAll(Arrays.asList(lists));
	}

	@Override
	public T get(int index) {
		// i is the count of elements in earlier lists; for lists of sizes 2 and 3, index 3 reads
		// element 1 of the second list.
		int i = 0;
		for (List<T> l : lists) {
			try {
				if (index - i < l.size()) {
					return l.get(index - i);
				}
			} catch (IndexOutOfBoundsException e) {
				throw ConcatenatedList.passThrough(e);
			}

			i += l.size();
		}

		// Reached when index is at least the total size; a negative index is passed to the first
		// list and fails there.
		throw new IndexOutOfBoundsException(index);
	}

	@Override
	public int size() {
		// Size is summed on every call, so it follows later changes to the inner lists.
		return lists.stream().mapToInt(Collection::size).sum();
	}

	@Override
	public boolean isEmpty() {
		return lists.stream().allMatch(Collection::isEmpty);
	}

	@Override
	public boolean contains(Object obj) {
		return lists.stream().anyMatch(l -> l.contains(obj));
	}

	/**
	 * Warning: The Iterator isn't synchronized.
	 */
	@Override
	@NotNull
	public Iterator<T> iterator() {
		return new IteratorUtil.MultipleIterator<>(lists);
	}

	/**
	 * Returns the given exception unchanged.
	 */
	private static IndexOutOfBoundsException passThrough(IndexOutOfBoundsException e) {
		return e;
	}

}
