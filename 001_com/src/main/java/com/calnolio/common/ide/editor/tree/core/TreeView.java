/*
 * Turns a tree of items into a flat, indexable list of visible rows for selection and focus. It
 * listens to the current root's tree events, adjusts expansion, marks the rows dirty and forwards
 * the events to its own listeners. The row list is rebuilt lazily, on the next index, item, count
 * or focus request. Rows are held as weak references with a weak-keyed index cache. When the root
 * is hidden, slot 0 still holds the root, so every public index is shifted by one.
 */
package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;
import com.calnolio.lisa.widgets.Usable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.FocusModel;

import ln.base_util.Predicates;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeView<T extends AbstractTreeItem> implements Usable {

	private final TreeEventDispatcher dispatcher = new TreeEventDispatcher();

	/**
	 * Pre-order list of visible rows filled by rebuild; with the root hidden, entry 0 is the root
	 * itself.
	 */
	private final List<WeakReference<T>> itemRefs = new ArrayList<>();

	/**
	 * Maps each collected item to its slot in itemRefs; it is cleared on every rebuild.
	 */
	private final Map<TreeItem, Integer> indexCache = new WeakHashMap<>();

	private final ReadOnlyObjectWrapper<T> editedItemWrapper = new ReadOnlyObjectWrapper<>(this, "editedItem");

	/**
	 * Holds the items added by the last modification event until clearPreviousAdded, for
	 * getPreviousIndex.
	 */
	private final List<AbstractTreeItem> addedItems = new ArrayList<>();

	@NotNull
	private final AbstractMultipleSelectionModel<T> selectionModel;

	@NotNull
	private final FocusModel<T> focusModel;

	private TreeComponentFactory<T> componentFactory;

	private boolean usable = true;

	private int itemCount;

	/**
	 * Starts true so the first query rebuilds; each modification event or root change sets it
	 * again.
	 */
	private boolean dirty = true;

	/**
	 * Expansion changes are propagated even for silent events, but only non-silent events drop the
	 * edit, mark the rows dirty and reach this view's listeners.
	 */
	private final TreeEventListener treeEventListener = event -> {
		AbstractTreeItem treeItem = event.getTreeItem();
		if(treeItem != null) {
			if(event.wasExpanded()) {
				AbstractTreeItem parent;
				// treeItem is never reassigned, so this expands only the item's direct parent, and
				// the loop ends once that parent reports expanded.
				while((parent = treeItem.getParent()) != null && !parent.isExpanded()) {
					parent.beginAtomic();
					parent.setExpanded(true);
					parent.endAtomic();
				}
			}
			else if(event.wasCollapsed() && (!treeItem.equals(getRoot()) || isShowRoot())) {
				// Collapses the expanded non-leaf children; for a collapsed non-leaf child, the
				// search runs on the children of its non-leaf children instead.
				flattenChildrenByExpanded(treeItem)
						.forEach(item -> {
							item.beginAtomic();
							item.setExpanded(false);
							item.endAtomic();
						});
			}
		}

		if (event.isSilent()) {
			return;
		}

		if (event.isModification()) {
			edit(null);
			dirty = true;
			if (event.wasAdded()) {
				addedItems.clear();
				// Replaces rather than accumulates, so only the latest addition is remembered.
				addedItems.addAll(event.getAdded());
			}
		}

		dispatcher.dispatch(event);
	};

	private final ObjectProperty<T> rootProp = new SimpleObjectProperty<T>(this, "root") {
		private WeakReference<AbstractTreeItem> rootRef;

		@Override
		protected void invalidated() {
			// Moves the event listener from the previous root, which is tracked weakly, to the new
			// root. It then drops any edit and marks the rows dirty before expanding a hidden
			// root.
			super.invalidated();
			AbstractTreeItem item = rootRef == null ? null : rootRef.get();
			if (item != null) {
				item.removeTreeEventListener(treeEventListener);
			}
			rootRef = null;

			final AbstractTreeItem root = getRoot();
			if(root != null) {
				root.addTreeEventListener(treeEventListener);
				rootRef = new WeakReference<>(root);
			}
			edit(null);
			dirty = true;
			expandRoot();
		}
	};
	private final BooleanProperty showRootProp = new SimpleBooleanProperty(this, "showRoot", false) {
		@Override
		protected void invalidated() {
			expandRoot();
			rebuild();
		}
	};

	public TreeView() {
		this(null);
	}

	public TreeView(@Nullable T item) {
		// setRoot runs before the models exist; the focus model's constructor calls getItemCount,
		// which triggers the first rebuild.
		setRoot(item);
		this.focusModel = new TreeViewFocusModel<>(this);
		this.selectionModel = new TreeSelectionModel<>(this);
		rebuild();
	}

	@NotNull
	public final AbstractMultipleSelectionModel<T> getSelectionModel() {
		return selectionModel;
	}

	@NotNull
	public final FocusModel<T> getFocusModel() {
		return focusModel;
	}

	@Nullable
	public T getRoot() {
		return rootProp.get();
	}

	public void setRoot(@Nullable T item) {
		rootProp.set(item);
	}

	public ObjectProperty<T> rootProperty() {
		return rootProp;
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	public boolean isShowRoot() {
		return showRootProp.getValue();
	}

	public void setShowRoot(boolean showRoot) {
		showRootProp.setValue(showRoot);
	}

	public int getIndex(@Nullable TreeItem item) {
		if (item == null) {
			return -1;
		}
		// The shown root is always row 0, so no rebuild is needed for it.
		if (isShowRoot() && item.equals(rootProp.get())) {
			return 0;
		}
		if (dirty) {
			rebuild();
		}
		// Example with the root hidden, children A (expanded, holding A1) and B: slots are root 0,
		// A 1, A1 2, B 3, so B's public index is 3 - 1 = 2.
		Integer integer = indexCache.get(item);
		if (integer == null) {
			final int visibleIndex = TreeEditorUtil.getVisibleIndex(item, getRoot(), isShowRoot());
			// A cache miss means the item was not collected; the computed index is returned only
			// when positive, and dirty forces a rebuild on the next query.
			if(visibleIndex > 0) {
				dirty = true;
				return visibleIndex;
			}
			return -1;
		}
		return isShowRoot() ? integer : integer - 1;
	}

	public List<Integer> getPreviousIndex() {
		// Maps the last added items to their current rows and keeps only indexes in the range 0 to
		// itemCount - 1.
		return addedItems.stream()
				.map(this::getIndex)
				.filter(integer -> integer >= 0 && integer < getItemCount())
				.collect(Collectors.toList());
	}

	public void clearPreviousAdded() {
		addedItems.clear();
	}

	@Nullable
	public T getTreeItem(int index) {
		if (index < 0) {
			return null;
		}
		// With the root hidden, public index 0 is slot 1, because slot 0 holds the root.
		final int slot = isShowRoot() ? index : index + 1;
		if (dirty) {
			rebuild();
		}
		T valueAt = null;
		final WeakReference reference = itemRefs.get(slot);
		if(reference != null) {
			valueAt = (T) reference.get();
		}
		if(valueAt != null) {
			return valueAt;
		}
		// When the weak entry was cleared, the item is found by walking the tree, and the rows are
		// marked for rebuild.
		valueAt = TreeEditorUtil.getVisibleItem(getRoot(), slot);
		if(valueAt != null) {
			dirty = true;
		}
		return valueAt;
	}

	public void addEventListener(TreeEventListener listener) {
		dispatcher.addListener(listener);
	}

	public void removeEventListener(TreeEventListener listener) {
		dispatcher.removeListener(listener);
	}

	public final ReadOnlyObjectProperty<T> editedItemProperty() {
		return editedItemWrapper.getReadOnlyProperty();
	}

	public void edit(@Nullable T item) {
		if (!isUsable()) {
			return;
		}
		setEditedItem(item);
	}

	public T getEditedItem() {
		return editedItemWrapper.get();
	}

	public TreeComponentFactory<T> getComponentFactory() {
		return componentFactory;
	}

	public void setComponentFactory(TreeComponentFactory<T> componentFactory) {
		this.componentFactory = componentFactory;
	}

	int getItemCount() {
		if (dirty) {
			rebuild();
		}
		return itemCount;
	}

	void fireScrollEvent(int index) {
		if(index < 0 || index >= getItemCount()) {
			return;
		}
		// Goes straight to this view's listeners and bypasses treeEventListener, so scrolling
		// never marks the rows dirty.
		dispatcher.dispatch(new TreeEvent(TreeEvent.EVENT_SCROLL,getTreeItem(index)));
	}

	BooleanProperty showRootProperty() {
		return showRootProp;
	}

	void markDirty() {
		this.dirty = true;
	}

	protected void addItem(T item) {
		itemRefs.add(new WeakReference<>(item));
	}

	protected void clearItems() {
		itemRefs.clear();
	}

	boolean isDirty() {
		return dirty;
	}

	void rebuild() {
		AbstractTreeItem root = getRoot();
		clearItems();
		indexCache.clear();
		if (root != null) {
			if(isShowRoot()) {
				// Passes dirty before it is reset, so subtree sizes are recomputed when the rows
				// were stale.
				root.refreshSubtreeSize(dirty);
				itemCount = root.getSubtreeSize();
				collectItems((T) root);
			}
			else {
				addItem((T) root);
				indexCache.put(root, 0);
				// Each child's rows are collected before its size is refreshed, and the children's
				// subtree sizes are summed; the hidden root adds no row.
				itemCount = root.getChildren().stream()
						.peek(item -> collectItems((T) item))
						.peek(item -> item.refreshSubtreeSize(dirty))
						.mapToInt(AbstractTreeItem::getSubtreeSize)
						.sum();
			}
			// The collected rows must match the summed subtree sizes; with the root hidden, slot 0
			// is excluded from the count.
			final int count = isShowRoot() ? itemRefs.size() : itemRefs.size() - 1;
			if(count != itemCount) {
				throw new IllegalStateException("invalid expanded children count " + count
						+ " instead of " + itemCount);
			}
		}
		else {
			itemCount = 0;
		}
		this.dirty = false;
	}

	private void setEditedItem(@Nullable T item) {
		editedItemWrapper.set(item);
	}

	private void expandRoot() {
		if(!isShowRoot()) {
			AbstractTreeItem root;
			if ((root = getRoot()) != null && !root.isExpanded()) {
				root.setExpanded(true);
			}
		}
	}

	private void collectItems(T item) {
		addItem(item);
		indexCache.put(item, itemRefs.size() - 1);
		// Collapsed items and leaves add only their own row; expanded items add their children
		// recursively in order.
		if(!item.isExpanded() || item.isLeaf()) {
			return;
		}
		item.getChildren().forEach(child -> collectItems((T) child));
	}

	private static <T> Stream<AbstractTreeItem> flattenChildrenByExpanded(AbstractTreeItem item) {
		return item.getChildren().stream()
				.filter(Predicates.not(AbstractTreeItem::isLeaf))
				.flatMap(child -> {
					if(child.isExpanded()) {
						return Stream.of(child);
					}
					return child.getChildren().stream().filter(Predicates.not(AbstractTreeItem::isLeaf))
							.flatMap(TreeView::flattenChildrenByExpanded);
				});
	}

	private static class TreeViewFocusModel<T extends AbstractTreeItem> extends FocusModel<T> {

		@NotNull
		private final TreeView<T> treeView;

		TreeViewFocusModel(@NotNull TreeView<T> treeView) {
			this.treeView = treeView;
			if(treeView.getItemCount() > 0) {
				focus(0);
			}
			treeView.showRootProperty().addListener((InvalidationListener) observable -> {
				// Row 0 now maps to a different item, so focus is cleared and set again to refresh
				// the focused item.
				if(isFocused(0)) {
					focus(-1);
					focus(0);
				}
			});
		}

		@Override
		protected int getItemCount() {
			return treeView.getItemCount();
		}

		@Override
		protected T getModelItem(int index) {
			if(index < 0 || index >= treeView.getItemCount()) {
				return null;
			}
			return treeView.getTreeItem(index);
		}

		@Override
		public void focus(int index) {
			// Rebuilds first so the index maps to the current rows.
			if(treeView.dirty) {
				treeView.rebuild();
			}
			super.focus(index);
		}
	}
}
