package ln.base_util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** Stands in for the framework type {@code ln.base_util.IteratorUtil}: iterators over trees, filters and collections. */
public class IteratorUtil {

	private IteratorUtil() {
	}

	/** The order in which {@link #getTreeIterator(TreeIteratorType, Tree)} visits a tree. */
	public enum TreeIteratorType {
		/** Pre-order: a node, then the subtrees of its children one after the other. */
		Depth_First,
		/** Level by level: the root, then its children, then their children. */
		Breadth_First
	}

	/** All nodes of the tree, depth first, each node before its children. */
	public static <T> Iterator<T> getTreeIterator(Tree<? extends T> tree) {
		return depthFirst(tree);
	}

	public static <T> Iterator<T> getTreeIterator(TreeIteratorType type, Tree<? extends T> tree) {
		switch (type) {
		case Breadth_First:
			return breadthFirst(tree);
		case Depth_First:
		default:
			return depthFirst(tree);
		}
	}

	/** The nodes are only read, so the iterator may hand them out as any supertype. */
	@SuppressWarnings("unchecked")
	private static <T, S extends T> Iterator<T> depthFirst(Tree<S> tree) {
		return (Iterator<T>) new DepthFirstIterator<>(tree);
	}

	private static <T, S extends T> Iterator<T> breadthFirst(Tree<S> tree) {
		List<T> nodes = new ArrayList<>();
		Deque<S> queue = new ArrayDeque<>();
		if (tree.getRoot() != null) {
			queue.add(tree.getRoot());
		}
		while (!queue.isEmpty()) {
			S node = queue.remove();
			nodes.add(node);
			Iterator<? extends S> children = tree.getChildren(node);
			while (children != null && children.hasNext()) {
				queue.add(children.next());
			}
		}
		return nodes.iterator();
	}

	public static <T> Iterator<T> getEmptyIterator() {
		return Collections.emptyIterator();
	}

	public static <T> Iterator<T> getSingleIterator(T element) {
		return Collections.singletonList(element).iterator();
	}

	/** The elements that {@code predicate} accepts. */
	public static <T> Iterator<T> createFilterIterator(Iterator<? extends T> iterator, Predicate<? super T> predicate) {
		return new FilterIterator<T>(iterator) {
			@Override
			public boolean accept(T element) {
				return predicate.test(element);
			}
		};
	}

	/** The elements that {@code predicate} accepts. */
	public static <T> Iterator<T> getFilterIterator(Iterator<? extends T> iterator, Predicate<? super T> predicate) {
		return createFilterIterator(iterator, predicate);
	}

	/** The results of {@code mapper} that are not null. */
	public static <T, S> Iterator<T> getTypeFilterIterator(Iterator<? extends S> iterator, Function<? super S, ? extends T> mapper) {
		return new TypeFilterIterator<T, S>(iterator) {
			@Override
			public T filter(S element) {
				return mapper.apply(element);
			}
		};
	}

	/** Consumes the iterator and counts its elements. */
	public static int getIterationCount(Iterator<?> iterator) {
		int count = 0;
		for (; iterator.hasNext(); iterator.next()) {
			count++;
		}
		return count;
	}

	/** The remaining elements in a new list. */
	public static <T> List<T> buildList(Iterator<? extends T> iterator) {
		List<T> list = new ArrayList<>();
		iterator.forEachRemaining(list::add);
		return list;
	}

	/** Adds the remaining elements to {@code list} and returns it. */
	public static <T> List<T> buildList(Iterator<? extends T> iterator, List<T> list) {
		iterator.forEachRemaining(list::add);
		return list;
	}

	/** The remaining elements in a new set that keeps their order. */
	public static <T> Set<T> buildSet(Iterator<? extends T> iterator) {
		Set<T> set = new LinkedHashSet<>();
		iterator.forEachRemaining(set::add);
		return set;
	}

	/** A sequential stream over the remaining elements. */
	public static <T> Stream<T> buildStream(Iterator<? extends T> iterator) {
		return StreamSupport.stream(Spliterators.<T>spliteratorUnknownSize(iterator, 0), false);
	}

	/** Walks a tree depth first, asking for a node's children only when it gets there. */
	private static final class DepthFirstIterator<T> implements Iterator<T> {
		private final Tree<T> tree;
		private final Deque<Iterator<? extends T>> stack = new ArrayDeque<>();

		DepthFirstIterator(Tree<T> tree) {
			this.tree = tree;
			T root = tree.getRoot();
			if (root != null) {
				stack.push(Collections.singletonList(root).iterator());
			}
		}

		@Override
		public boolean hasNext() {
			while (!stack.isEmpty() && !stack.peek().hasNext()) {
				stack.pop();
			}
			return !stack.isEmpty();
		}

		@Override
		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			T node = stack.peek().next();
			Iterator<? extends T> children = tree.getChildren(node);
			if (children != null) {
				stack.push(children);
			}
			return node;
		}
	}

	/** Base of the filtering iterators: finds the next element ahead of time. */
	abstract static class LookAheadIterator<T> implements Iterator<T> {
		private T next;
		private boolean ready;

		/** Sets the next element with {@link #found} and returns true, or returns false at the end. */
		abstract boolean advance();

		final boolean found(T element) {
			next = element;
			return true;
		}

		@Override
		public boolean hasNext() {
			if (!ready) {
				ready = advance();
			}
			return ready;
		}

		@Override
		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			ready = false;
			T result = next;
			next = null;
			return result;
		}
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.CartesianIterator}: all combinations of one element from each list, the last list varying fastest. */
	public static class CartesianIterator<T> implements Iterator<List<T>> {
		private final List<List<? extends T>> lists;
		private final int[] indexes;
		private boolean hasNext;

		public CartesianIterator(List<? extends List<? extends T>> lists) {
			this.lists = new ArrayList<>(lists);
			this.indexes = new int[lists.size()];
			this.hasNext = this.lists.stream().noneMatch(List::isEmpty);
		}

		@Override
		public boolean hasNext() {
			return hasNext;
		}

		@Override
		public List<T> next() {
			if (!hasNext) {
				throw new NoSuchElementException();
			}
			List<T> combination = new ArrayList<>(indexes.length);
			for (int i = 0; i < indexes.length; i++) {
				combination.add(lists.get(i).get(indexes[i]));
			}
			int i = indexes.length - 1;
			while (i >= 0 && ++indexes[i] == lists.get(i).size()) {
				indexes[i] = 0;
				i--;
			}
			hasNext = i >= 0;
			return combination;
		}
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.ClassFilterIterator}: the elements that are instances of a class. */
	public static class ClassFilterIterator<S, T> extends LookAheadIterator<T> {
		private final Iterator<? extends S> source;
		private final Class<T> type;

		public ClassFilterIterator(Iterator<? extends S> source, Class<T> type) {
			this.source = source;
			this.type = type;
		}

		@Override
		boolean advance() {
			while (source.hasNext()) {
				S element = source.next();
				if (type.isInstance(element)) {
					return found(type.cast(element));
				}
			}
			return false;
		}
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.FilterIterator}: the elements that {@link #accept} accepts. */
	public abstract static class FilterIterator<T> extends LookAheadIterator<T> {
		private final Iterator<? extends T> source;

		public FilterIterator(Iterator<? extends T> source) {
			this.source = source;
		}

		public abstract boolean accept(T element);

		@Override
		boolean advance() {
			while (source.hasNext()) {
				T element = source.next();
				if (accept(element)) {
					return found(element);
				}
			}
			return false;
		}
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.MultipleIterator}: several iterators one after the other. */
	public static class MultipleIterator<T> implements Iterator<T> {
		private final Deque<Iterator<? extends T>> iterators = new ArrayDeque<>();

		@SafeVarargs
		public MultipleIterator(Iterator<? extends T>... iterators) {
			for (Iterator<? extends T> iterator : iterators) {
				addIterator(iterator);
			}
		}

		/** Iterates the given collections one after the other. */
		public MultipleIterator(Iterable<? extends Iterable<? extends T>> iterables) {
			for (Iterable<? extends T> iterable : iterables) {
				addIterator(iterable.iterator());
			}
		}

		/** Appends {@code iterator} after those already added. */
		public void addIterator(Iterator<? extends T> iterator) {
			iterators.addLast(iterator);
		}

		@Override
		public boolean hasNext() {
			while (!iterators.isEmpty() && !iterators.peekFirst().hasNext()) {
				iterators.removeFirst();
			}
			return !iterators.isEmpty();
		}

		@Override
		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return iterators.peekFirst().next();
		}

		@Override
		public void remove() {
			iterators.peekFirst().remove();
		}
	}

	/** Stands in for the framework type {@code ln.base_util.IteratorUtil.ReverseIterator}: a list from its end to its start. */
	public static class ReverseIterator<T> implements Iterator<T> {
		private final ListIterator<? extends T> iterator;

		public ReverseIterator(List<? extends T> list) {
			this.iterator = list.listIterator(list.size());
		}

		@Override
		public boolean hasNext() {
			return iterator.hasPrevious();
		}

		@Override
		public T next() {
			return iterator.previous();
		}

		@Override
		public void remove() {
			iterator.remove();
		}
	}

	/**
	 * Stands in for the framework type {@code ln.base_util.IteratorUtil.TypeFilterIterator}: maps each element with
	 * {@link #filter} and skips the null results.
	 */
	public abstract static class TypeFilterIterator<T, S> extends LookAheadIterator<T> {
		private final Iterator<? extends S> source;

		public TypeFilterIterator(Iterator<? extends S> source) {
			this.source = source;
		}

		/** The element to hand out for {@code element}, or null to skip it. */
		public abstract T filter(S element);

		@Override
		boolean advance() {
			while (source.hasNext()) {
				T mapped = filter(source.next());
				if (mapped != null) {
					return found(mapped);
				}
			}
			return false;
		}
	}
}
