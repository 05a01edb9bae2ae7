/*
 * Carries one notification about a tree item: a plain typed event such as a scroll request, an
 * expand/collapse change, or a change to an item's children with the added and removed items and
 * the JavaFX list change behind it. Each constructor fills only the fields its kind needs and
 * leaves the rest null or false. The getters turn those into empty lists or -1, so a listener can
 * query any event the same way. TreeView's listener reads the expand, silent and added data to
 * update its rows before passing the event on.
 */
package com.calnolio.common.ide.editor.tree.core;

import java.util.Collections;
import java.util.List;

import javafx.collections.ListChangeListener;

import org.jetbrains.annotations.NotNull;

public class TreeEvent {

	/** Marks that a tree item in the tree has been expanded. */
	public static final String
		EVENT_EXPANDED = "ExpandedEvent";
	/** Marks that the structure of the tree has been modified in some way. */
	public static final String
		EVENT_CHILDREN_MODIFICATION = "ChildrenModificationEvent";
	/** Marks a scroll request. */
	public static final String EVENT_SCROLL = "scrollEvent";

	private final String eventType;
	private final AbstractTreeItem treeItem;
	private final List<AbstractTreeItem> added;
	private final List<AbstractTreeItem> removed;
	private final ListChangeListener.Change<? extends AbstractTreeItem> change;
	private final boolean expanded;
	private final boolean collapsed;
	/**
	 * Not final and set by no constructor, so it is false until setPermuted is called after
	 * construction.
	 */
	private boolean permuted;
	private boolean silent;

	/**
	 * Expanded and collapsed both stay false here, so TreeView propagates no expansion change for
	 * events built this way.
	 */
	public TreeEvent(String eventType, AbstractTreeItem treeItem) {
		this.eventType = eventType;
		this.treeItem = treeItem;
		this.added = null;
		this.removed = null;
		this.change = null;
		this.expanded = false;
		this.collapsed = false;
		this.silent = false;
	}

	/**
	 * Expand/collapse event where exactly one of expanded and collapsed is true. With silent set,
	 * TreeView still adjusts expansion but neither marks its rows dirty nor forwards the event.
	 */
	public TreeEvent(String eventType, AbstractTreeItem treeItem, boolean expanded, boolean silent) {
		this.eventType = eventType;
		this.treeItem = treeItem;
		this.added = null;
		this.removed = null;
		this.change = null;
		this.expanded = expanded;
		this.collapsed = !expanded;
		this.silent = silent;
	}

	public TreeEvent(String eventType, AbstractTreeItem treeItem, List<AbstractTreeItem> added,
			List<AbstractTreeItem> removed, ListChangeListener.Change<? extends AbstractTreeItem> change) {
		this.eventType = eventType;
		this.treeItem = treeItem;
		this.added = added;
		this.removed = removed;
		this.change = change;
		this.expanded = false;
		this.collapsed = false;
		this.silent = false;
	}

	public String getEventType() {
		return eventType;
	}

	public AbstractTreeItem getTreeItem() {
		return treeItem;
	}

	public boolean isModification() {
		return EVENT_EXPANDED.equals(eventType) || EVENT_CHILDREN_MODIFICATION.equals(eventType);
	}

	public boolean isScrolling() {
		return EVENT_SCROLL.endsWith(eventType);
	}

	@NotNull
	public List<AbstractTreeItem> getAdded() {
		return added == null ? Collections.emptyList() : added;
	}

	@NotNull
	public List<AbstractTreeItem> getRemoved() {
		return removed == null ? Collections.emptyList() : removed;
	}

	public boolean wasExpanded() {
		return expanded;
	}

	public boolean wasCollapsed() {
		return collapsed;
	}

	public ListChangeListener.Change<? extends AbstractTreeItem> getChange() {
		return change;
	}

	/**
	 * Returns -1 when the event carries no list change, as for expand or scroll events; otherwise
	 * it returns the change's own from index.
	 */
	public int getFrom() {
		return change == null ? -1 : change.getFrom();
	}

	public int getTo() {
		return change == null ? -1 : change.getTo();
	}

	public boolean wasAdded() {
		return !getAdded().isEmpty();
	}
	
	public boolean wasRemoved() {
		return !getRemoved().isEmpty();
	}

	public boolean wasPermuted() {
		return permuted;
	}

	public void setPermuted(boolean permuted) {
		this.permuted = permuted;
	}

	boolean isSilent() {
		return silent;
	}
}
