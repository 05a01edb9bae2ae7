/*
 * Exposes a domain model of type V as a tree of items. Subclasses supply the root element, the
 * children of an item and how to wrap an element in an item, and buildTree walks that model
 * depth-first to build the item tree. The adapter also keeps a list of data-set observers, which
 * subclasses notify through callObservers. Tree events are accepted but ignored unless a subclass
 * overrides treeModified.
 */
package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.editor.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class TreeViewAdapter<V, T extends AbstractTreeItem> implements Disposable, TreeEventListener {

	private final List<DataSetObserver<V>> observers;

	public TreeViewAdapter() {
		this.observers = new ArrayList<>();
	}

	@NotNull
	public abstract V getRoot();

	public abstract Collection<V> getChildren(T item);

	public abstract T newItem(T parent, V element);

	public static <T, K extends AbstractTreeItem> K buildTree(TreeViewAdapter<T, K> adapter) {
		if(adapter == null) {
			return null;
		}
		// The root item is created with a null parent.
		final K root = adapter.newItem(null, adapter.getRoot());
		populateChildren(root, adapter);
		return root;
	}

	@Override
	public void treeModified(TreeEvent event) {

	}

	/**
	 * Each observer can be registered only once; a second registration, like unregistering an
	 * unknown observer, throws IllegalStateException.
	 */
	final void registerObserver(@NotNull DataSetObserver<V> observer) {
		if (observers.contains(observer)) {
			throw new IllegalStateException(String.format("observer '%s' is already registered", observer));
		}
		observers.add(observer);
	}

	final void unregisterObserver(@NotNull DataSetObserver<V> observer) {
		final int indexOf = observers.indexOf(observer);
		if (indexOf == -1) {
			throw new IllegalStateException(String.format("observer '%s' was not registered", observer));
		}
		observers.remove(indexOf);
	}

	protected final void callObservers(DataSetChange<? extends V> change) {
		observers.forEach(observer -> observer.onChanged(change));
	}

	private static <T, K extends AbstractTreeItem> void populateChildren(K root, TreeViewAdapter<T, K> adapter) {
		// Each child's subtree is filled before that child is attached, and all children of a
		// level are added to their parent in one addAll call.
		final List<K> children = adapter.getChildren(root).stream()
				.map(e -> adapter.newItem(root, e))
				.peek(item -> populateChildren(item, adapter))
				.collect(Collectors.toList());
		root.getChildren().addAll(children);
	}
}
