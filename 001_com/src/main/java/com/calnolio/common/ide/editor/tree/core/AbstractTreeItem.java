/*
 * Implements a tree node whose child list is created on first use and whose listener keeps each
 * child's parent link and this item's leaf flag in step with the list. Every event fired on an
 * item goes to its own listeners and then bubbles up through each ancestor. Each item listens to
 * its own events and marks its cached subtree size stale, so a change anywhere below also makes
 * every ancestor recount. The subtree size is the number of visible rows: the item itself, plus
 * the rows of its children when it is expanded. A comparator set by a subclass is applied lazily,
 * on the next non-empty access to the children.
 */
package com.calnolio.common.ide.editor.tree.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A common base class for the items of a {@link AdaptedTreeView}
 */
public class AbstractTreeItem implements TreeItem {

    /**
     * Holds this item's listeners; fireEvent also hands it every event coming up from descendants.
     */
    @NotNull
    private final TreeEventDispatcher eventDispatcher = new TreeEventDispatcher();
    /**
     * Starts true; onChildrenChanged sets it to whether the child list is empty after each change.
     */
    @NotNull
    private final ReadOnlyBooleanWrapper leafWrapper = new ReadOnlyBooleanWrapper(this, "leaf", true);
    private ObservableList<AbstractTreeItem> children;
    private BooleanProperty expanded;
    private AbstractTreeItem parent;
    /**
     * Visible rows spanned by this item; only valid after recountSubtree has run.
     */
    private int subtreeSize;
    /**
     * The size before the last recount; it stays 1 until the first recount runs.
     */
    private int previousSubtreeSize = 1;
    private boolean needsRecount = true;
    /**
     * True while recountSubtree walks the children, so that getChildren skips pending sorting in
     * the meantime.
     */
    private boolean counting = false;
    private Comparator<AbstractTreeItem> comparator;
    /**
     * The comparator last applied, compared by identity to detect a newly set one.
     */
    private Comparator<AbstractTreeItem> appliedComparator;
    /**
     * Nesting depth of beginAtomic calls; the expanded event reports whether it is above zero.
     */
    private int atomicDepth = 0;
    private boolean deletable = true;

    public AbstractTreeItem() {
        // Any event dispatched here, including those bubbling up from descendants, marks the
        // cached subtree size stale.
        addTreeEventListener(event -> needsRecount = true);
    }

    @Override
    @Nullable
    public AbstractTreeItem getParent() {
        return parent;
    }

    public void setParent(@Nullable AbstractTreeItem parent) {
        this.parent = parent;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    public final boolean isLeaf() {
        return leafWrapper.getValue();
    }

    @Override
    public final boolean isExpanded() {
        return expanded == null ? false : expanded.getValue();
    }

    public final void setExpanded(boolean expand) {

        // A leaf that is still expanded is collapsed whatever the argument, for example after its
        // last child was removed.
        if (isLeaf() && isExpanded()) {
            expandedProperty().setValue(false);
            return;
        }

        // Collapsing does not create the property, because a missing one already reads as false.
        if (expand || expanded != null) {
            expandedProperty().setValue(expand);
        }
    }

    @NotNull
    public final ReadOnlyBooleanProperty leafProperty() {
        return leafWrapper.getReadOnlyProperty();
    }

    @NotNull
    public final BooleanProperty expandedProperty() {

        if (expanded == null) {
            expanded = new BooleanPropertyBase() {
                @Override
                protected void invalidated() {
                    // Leaves change state silently; only items with children announce expansion,
                    // together with the atomic flag.
                    if (!isLeaf()) {
                        fireEvent(new TreeEvent("ExpandedEvent",
                                AbstractTreeItem.this,
                                isExpanded(),
                                isAtomic()));
                    }
                }

                @Override
                public Object getBean() {

                    return AbstractTreeItem.this;
                }

                @Override
                public String getName() {

                    return "expanded";
                }
            };
        }

        return expanded;
    }

    @Override
    @NotNull
    public ObservableList<AbstractTreeItem> getChildren() {
        if (children == null) {
            children = FXCollections.observableArrayList();
            children.addListener((ListChangeListener<AbstractTreeItem>) this::onChildrenChanged);
        }

        // Sorting is skipped during a recount, where it would permute the list being summed and
        // fire an event whose stale mark the recount then clears.
        if (!children.isEmpty() && !counting) {
            applyPendingComparator();
        }

        return children;
    }

    @Override
    public AbstractTreeItem getRoot() {

        AbstractTreeItem parent = getParent();
        // Climbs the parent links recursively; an item without a parent is its own root.
        return parent == null ? this : parent.getRoot();
    }

    @Override
    @Nullable
    public AbstractTreeItem previousSibling() {

        AbstractTreeItem parent = getParent();

        if (parent == null) {
            return null;
        }

        List<AbstractTreeItem> children = parent.getChildren();
        for (int i = 0; i < children.size(); ++i) {
            // Matches by equals, so the first child equal to this item counts; the result is null
            // when this item is first or absent from its parent's list.
            if (equals(children.get(i))) {
                int iPrevSibling = i - 1;
                return iPrevSibling < 0 ? null : children.get(iPrevSibling);
            }
        }

        return null;
    }

    @Override
    @Nullable
    public AbstractTreeItem nextSibling() {

        AbstractTreeItem parent = getParent();

        if (parent == null) {
            return null;
        }

        List<AbstractTreeItem> children = parent.getChildren();
        int size = children.size();
        for (int i = 0; i < size; ++i) {
            if (equals(children.get(i))) {
                int iNextSibling = i + 1;
                return iNextSibling >= size ? null : children.get(iNextSibling);
            }
        }

        return null;
    }

    final void addTreeEventListener(TreeEventListener listener) {

        eventDispatcher.addListener(listener);
    }

    final void removeTreeEventListener(TreeEventListener listener) {

        eventDispatcher.removeListener(listener);
    }

    /**
     * Reuses the cached size unless an event has marked it stale.
     */
    int getSubtreeSize() {
        return refreshSubtreeSize(false);
    }

    int refreshSubtreeSize(boolean force) {
        recountSubtree(force);
        return subtreeSize;
    }

    void recountSubtree(boolean force) {
        if (force || needsRecount) {
            previousSubtreeSize = subtreeSize;
            subtreeSize = 1;
            counting = true;

            if (!isLeaf() && isExpanded()) {
                // Example: an item with three children, where the second is expanded with two leaf
                // children, gives 1 + 1 + (1 + 2) + 1 = 6. Collapsed children count as one row
                // without being visited.
                subtreeSize += getChildren().stream().filter(Objects::nonNull)
                        .mapToInt(item -> item.isExpanded() ? item.refreshSubtreeSize(force) : 1)
                        .sum();
            }

            counting = false;
            needsRecount = false;
        }
    }

    int getPreviousSubtreeSize() {
        return previousSubtreeSize;
    }

    protected void setComparator(Comparator<AbstractTreeItem> comparator) {
        this.comparator = comparator;
    }

    protected void sort() {
        if (comparator != null) {
            sortChildren(comparator);
        }
    }

    protected final boolean isAtomic() {
        return atomicDepth > 0;
    }

    void beginAtomic() {
        ++atomicDepth;
    }

    void endAtomic() {
        // Clamped, so surplus end calls leave the depth at zero.
        atomicDepth = Math.max(0, atomicDepth - 1);
    }

    private void applyPendingComparator() {
        // Thanks to the identity check, a comparator is applied once, on the next getChildren
        // after setComparator, and not on every call.
        if (comparator != null && appliedComparator != comparator) {
            appliedComparator = comparator;
            sortChildren(appliedComparator);
        }
    }

    private void sortChildren(@NotNull Comparator<AbstractTreeItem> comparator) {

        // Leaves and collapsed items are left unsorted and fire no event.
        if (!isLeaf() && isExpanded()) {
            FXCollections.sort(children, comparator);
            TreeEvent event = new TreeEvent("ChildrenModificationEvent", this);
            event.setPermuted(true);
            fireEvent(event);
        }
    }

    private void onChildrenChanged(ListChangeListener.Change<? extends AbstractTreeItem> change) {

        needsRecount = true;
        List<AbstractTreeItem> added = new ArrayList<>();
        List<AbstractTreeItem> removed = new ArrayList<>();

        // Gathers every sub-change, so that one event carries all items added and removed in this
        // batch.
        while (change.next()) {
            added.addAll(change.getAddedSubList());
            removed.addAll(change.getRemoved());
        }

        // Removed first, so an item that a change removes and adds again keeps this parent.
        setParents(removed, null);
        setParents(added, this);
        // Rewinds the change so that listeners receiving the event can iterate it from the start.
        change.reset();

        leafWrapper.setValue(children.isEmpty());
        fireEvent(new TreeEvent("ChildrenModificationEvent", this, added, removed, change));
    }

    private void setParents(List<AbstractTreeItem> list, AbstractTreeItem parent) {

        list.forEach((child) -> child.setParent(parent));
    }


    private void fireEvent(TreeEvent event) {

        // Local listeners run first, then each ancestor's in turn up to the root, so a root
        // listener sees every event in its tree.
        eventDispatcher.dispatch(event);

        AbstractTreeItem parent = getParent();
        if (parent != null) {
            parent.fireEvent(event);
        }
    }
}
