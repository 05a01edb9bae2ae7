/*
 * Keeps one tree item's state in a TreeView in step with read-only boolean properties for
 * selection, lead selection, focus and editing, and holds a list of child components while the
 * item is expanded. Listeners on the view's selected items, selected item, focused item and edited
 * item, and on the item's expanded and leaf properties, each call one update method; refresh runs
 * all four in turn. Every listener is added through a weak wrapper, and the strong lambda it wraps
 * is kept in a field, so the registrations last exactly as long as the component is reachable. A
 * depth counter marks atomic sections: while it is above zero, startEdit and stopEdit change only
 * local state and do not push the edit back into the view. dispose releases registered disposables
 * and valid children, then detaches from the item and the view.
 */
package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.editor.Disposable;
import com.calnolio.common.ide.util.collections.Bindings;
import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;
import com.calnolio.lisa.widgets.Usable;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;

import javax.swing.JComponent;

import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeComponent<T extends AbstractTreeItem> implements Usable, Disposable, Activatable {

    /**
     * Filled by the binding made in updateChildren; each component added here gets this as parent
     * and is refreshed by the constructor's listener.
     */
    private final ObservableList<TreeComponent<T>> children;
    /**
     * Run and then emptied by dispose.
     */
    private final List<Disposable> disposables = new ArrayList<>();
    private final ReadOnlyBooleanWrapper editing = new ReadOnlyBooleanWrapper(this, "editing");
    private final ReadOnlyBooleanWrapper selected = new ReadOnlyBooleanWrapper(this, "selected");
    private final ReadOnlyBooleanWrapper recentSelected = new ReadOnlyBooleanWrapper(this, "recentSelected");
    /**
     * Starts true; startEdit refuses to begin while it is false.
     */
    private final BooleanProperty usable = new SimpleBooleanProperty(this, "usable", true);
    private final ReadOnlyBooleanWrapper marked = new ReadOnlyBooleanWrapper(this, "marked");
    private final ReadOnlyBooleanWrapper focused = new ReadOnlyBooleanWrapper(this, "focused");
    /**
     * The tree editor.
     */
    private final TreeEditor<T> editor;
    /**
     * The tree view.
     */
    private TreeView<T> treeView;
    /**
     * The tree item.
     */
    private T treeItem;
    /**
     * The parent tree component.
     */
    private TreeComponent<T> parent;
    /**
     * The edited item listener on the tree view.
     */
    private final InvalidationListener selectionListener = observable -> updateEditState();
    /**
     * The expansion listener on the tree item.
     */
    private final InvalidationListener expansionListener = observable -> updateChildren();
    /**
     * The recent selection listener on the tree view.
     */
    private final InvalidationListener recentSelectionListener = obs -> updateRecentSelection();
    /**
     * The focus item listener on the tree view focus model.
     */
    private final ChangeListener<AbstractTreeItem> focusListener = (value, oldItem, newItem) -> updateFocusState();
    /**
     * Registered on the view's list of selected items, so every selection change reruns
     * updateSelection.
     */
    private final ListChangeListener<AbstractTreeItem> childrenListener = change -> updateSelection();
    /**
     * Weak wrappers around the lambdas above; they can be removed again in setTreeView and
     * setTreeItem because the same instances are kept.
     */
    private final InvalidationListener weakEditListener;
    private final InvalidationListener weakExpansionListener;
    private final InvalidationListener weakRecentSelectionListener;
    private final ChangeListener<AbstractTreeItem> weakFocusListener;
    private final ListChangeListener<AbstractTreeItem> weakChildrenListener;
    /**
     * Nesting count of startAtomic calls; isAtomic is true while it is above zero.
     */
    private int atomicDepth = 0;
    /**
     * Guards against binding the item's children a second time while they are already bound.
     */
    private boolean childrenBound = false;

    /**
     * The view's listeners are attached before any item is set, so the first updates see a null
     * item and only reset state.
     */
    TreeComponent(@NotNull TreeEditor<T> editor) {
        children = FXCollections.observableArrayList();
        weakEditListener = new WeakInvalidationListener(selectionListener);
        weakExpansionListener = new WeakInvalidationListener(expansionListener);
        weakRecentSelectionListener = new WeakInvalidationListener(recentSelectionListener);
        weakFocusListener = new WeakChangeListener<>(focusListener);
        weakChildrenListener = new WeakListChangeListener<>(childrenListener);

        this.editor = editor;
        setTreeView(editor.getTreeView());

        children.addListener((ListChangeListener<TreeComponent<T>>) change -> {
            // Every sub-change is walked; those that add nothing are skipped.
            while (change.next()) {
                if (!change.wasAdded()) {
                    continue;
                }
                // Removals need no handling here; the handler's remove disposes the dropped
                // components.
                change.getAddedSubList().forEach(component -> {
                    component.setParent(this);
                    component.refresh();
                });
            }
            // Rewinds the change cursor so any later listener on the list can walk the same change
            // again.
            change.reset();
        });
    }

    public void addDisposable(@NotNull Disposable disposable) {
        this.disposables.add(disposable);
    }

    /**
     * Returns the component of the tree component.
     */
    @NotNull
    public abstract JComponent getComponent();

    public T getTreeItem() {
        return treeItem;
    }

    @NotNull
    public TreeEditor<T> getTreeEditor() {
        return editor;
    }

    public TreeView<T> getTreeView() {
        return treeView;
    }

    /**
     * @return All child components of this tree component.
     */
    @NotNull
    public ObservableList<TreeComponent<T>> getChildren() {
        return children;
    }

    public TreeComponent<T> getParent() {
        return parent;
    }

    public void setParent(TreeComponent<T> parent) {
        this.parent = parent;
    }

    @Override
    public final boolean isUsable() {
        return usable.getValue();
    }

    @Override
    public final void setUsable(boolean usable) {
        this.usable.setValue(usable);
    }

    public final BooleanProperty usableProperty() {
        return usable;
    }

    /**
     * Start editing the item.
     */
    public void startEdit() {
        if (isEditing()) {
            return;
        }
        // An unusable component or view leaves the state as it is.
        if (!isUsable() || treeView == null || !treeView.isUsable()) {
            return;
        }
        // The selection change below runs inside an atomic section, so callbacks it triggers see
        // isAtomic() true; TreeEditor.scrollToItem, for one, skips atomic components.
        startAtomic();

        AbstractTreeItem treeItem = getTreeItem();

        // If the item is already focused the selection is left alone; otherwise the selection
        // collapses to just this item.
        if (treeItem != null && !treeItem.equals(getTreeView().getFocusModel().getFocusedItem())) {
            AbstractMultipleSelectionModel selectionModel = treeView.getSelectionModel();
            selectionModel.clearSelection();
            selectionModel.select(treeItem);
        }

        stopAtomic();
        // Set after the selection change, so updateSelection, run by that change, does not stop an
        // edit that has not begun.
        editing.set(true);

        // start editing in tree view
        if (!isAtomic()) {
            treeView.edit(getTreeItem());
        }
    }

    /**
     * Stop editing the item.
     */
    public void stopEdit() {
        if (!isEditing()) {
            return;
        }
        // Cleared first so that a re-entrant stopEdit, run through the view's listeners, returns
        // at once.
        editing.set(false);

        TreeView treeView = getTreeView();
        if (treeView != null) {
            if (!isAtomic()) {
                treeView.edit(null);
            }
            // Removes only this item's index from the selection; other selected items stay
            // selected.
            treeView.getSelectionModel().clearSelection(getIndex());
        }

    }

    public final ReadOnlyBooleanProperty editingProperty() {
        return editing.getReadOnlyProperty();
    }

    public final boolean isEditing() {
        return editing.get();
    }

    public int getIndex() {
        // Yields -1 when the component has no view or no item, which the update methods treat as
        // not shown.
        return (treeView == null || treeItem == null) ? -1 : treeView.getIndex(treeItem);
    }

    public final boolean isSelected() {
        return selected.get();
    }

    public final boolean isRecentSelected() {
        return recentSelected.get();
    }

    public final ReadOnlyBooleanProperty selectedProperty() {
        return selected.getReadOnlyProperty();
    }

    public final ReadOnlyBooleanProperty recentSelectedProperty() {
        return recentSelected.getReadOnlyProperty();
    }

    public final ReadOnlyBooleanProperty markedProperty() {
        return marked.getReadOnlyProperty();
    }

    public final boolean isMarked() {
        return marked.get();
    }

    public final ReadOnlyBooleanProperty focusedProperty() {
        return focused.getReadOnlyProperty();
    }

    public final boolean isFocused() {
        return focused.get();
    }

    /**
     * Refresh all states between tree item, tree view and tree component.
     */
    public final void refresh() {
        // Children are updated first; updateEditState runs last because it may call startEdit or
        // stopEdit, which change the selection.
        updateChildren();
        updateSelection();
        updateFocusState();
        updateEditState();
    }

    @Override
    public void dispose() {
        disposables.forEach(Disposable::dispose);
        disposables.clear();
        // Only children still attached to a view and an item are disposed, so components already
        // detached are not disposed twice.
        children.stream().filter(TreeComponent::isValid).forEach(TreeComponent::dispose);
        setParent(null);
        // Clearing the item unbinds the children and refreshes with a null item, which resets
        // every state before the view listeners are removed.
        setTreeItem(null);
        setTreeView((TreeView<T>) null);
    }

    public boolean isValid() {
        return treeView != null && treeItem != null;
    }

    @Override
    public String toString() {
        return "TreeComponent{" +
                "treeItem=" + treeItem +
                '}';
    }

    protected final void mark(boolean marked) {
        this.marked.set(marked);
    }

    private void setFocused(boolean focused) {
        if (isFocused() != focused) {
            this.focused.set(focused);
        }
    }

    /**
     * Set the tree item.
     */
    void setTreeItem(@Nullable T item) {
        // Listeners and the children binding belong to the old item and are removed before the
        // swap.
        if (treeItem != null) {
            treeItem.expandedProperty().removeListener(weakExpansionListener);
            treeItem.leafProperty().removeListener(weakExpansionListener);
            Bindings.unbindAndClear(children, treeItem.getChildren());
            childrenBound = false;
        }
        treeItem = item;
        if (treeItem != null) {
            // Expanding, collapsing or turning into a leaf all rebind or clear the children.
            treeItem.expandedProperty().addListener(weakExpansionListener);
            treeItem.leafProperty().addListener(weakExpansionListener);
        }
        refresh();
    }

    /**
     * @return whether this component is atomic.
     */
    public final boolean isAtomic() {
        return atomicDepth > 0;
    }

    /**
     * Request the focus.
     */
    protected void requestFocus() {
        TreeView treeView = getTreeView();
        int index = getIndex();
        // A component whose item is not shown in the view is marked unfocused.
        if (index == -1 || treeView == null) {
            setFocused(false);
            return;
        }
        // The view already focuses this index, so focus(index) would fire no change and the flag
        // is set here.
        if (treeView.getFocusModel().isFocused(index)) {
            setFocused(true);
            return;
        }
        // The focused-item listener then sets the flag through updateFocusState.
        treeView.getFocusModel().focus(index);
    }

    /**
     * Enable atomic mode, start atomic operations.
     */
    public void startAtomic() {
        atomicDepth += 1;
    }

    /**
     * Disable atomic mode, stop atomic operations.
     */
    public void stopAtomic() {
        // Clamped at zero, so a stop without a matching start cannot leave the counter negative.
        atomicDepth = Math.max(0, atomicDepth - 1);
    }

    private void setTreeView(TreeView<T> view) {
        // Listeners move from the old view to the new one; passing null just detaches.
        if (this.treeView != null) {
            this.treeView.getSelectionModel().getSelectedItems().removeListener(weakChildrenListener);
            this.treeView.getSelectionModel().selectedItemProperty().removeListener(weakRecentSelectionListener);
            this.treeView.getFocusModel().focusedItemProperty().removeListener(weakFocusListener);
            this.treeView.editedItemProperty().removeListener(weakEditListener);
        }
        this.treeView = view;
        if (view != null) {
            view.getSelectionModel().getSelectedItems().addListener(weakChildrenListener);
            view.getSelectionModel().selectedItemProperty().addListener(weakRecentSelectionListener);
            view.getFocusModel().focusedItemProperty().addListener(weakFocusListener);
            view.editedItemProperty().addListener(weakEditListener);
        }
    }

    private void updateRecentSelection() {
        if (getIndex() == -1) {
            recentSelected.set(false);
            return;
        }
        AbstractTreeItem selectedItem = (AbstractTreeItem) getTreeView().getSelectionModel().getSelectedItem();
        // True only for the selection model's single selected item, not for every item in a
        // multiple selection.
        recentSelected.set(selectedItem != null && selectedItem.equals(getTreeItem()));
    }

    private void updateSelection() {
        int index = getIndex();
        if (index == -1) {
            selected.set(false);
            return;
        }
        TreeView treeView = getTreeView();
        int selectedItems = treeView.getSelectionModel().getSelectedItems().size();
        // Counts as selected when its index is selected or when the whole view is selected; for
        // example 5 selected out of 5 items marks every component selected.
        boolean selected = selectedItems == treeView.getItemCount() || treeView.getSelectionModel().isSelected(index);
        if (isSelected() != selected) {
            this.selected.set(selected);
        }
        // Once another item becomes the selected item, this component's edit ends; with 0 selected
        // items the edit is kept.
        if (isEditing() && selectedItems > 0 && !getTreeItem().equals(treeView.getSelectionModel().getSelectedItem())) {
            stopEdit();
        }
    }

    private void updateFocusState() {
        TreeView treeView = getTreeView();
        // Needs a view, a shown index and an item, and the item must equal the focus model's
        // focused item.
        boolean focused = !(treeView == null || getIndex() == -1 || getTreeItem() == null)
                && getTreeItem().equals(treeView.getFocusModel().getFocusedItem());
        setFocused(focused);
    }

    private void updateEditState() {
        TreeView treeView = getTreeView();
        AbstractTreeItem treeItem = getTreeItem();
        if (treeView == null || treeItem == null) {
            return;
        }
        // Runs atomically so startEdit and stopEdit only follow the view's edited item and do not
        // call treeView.edit back.
        startAtomic();
        final boolean isEdit = isEditing();
        final boolean shouldBeEdited = treeItem.equals(treeView.getEditedItem());
        if (shouldBeEdited && !isEdit) {
            startEdit();
        } else {
            if (!shouldBeEdited && isEdit) {
                stopEdit();
            }
        }
        stopAtomic();
    }

    private void updateChildren() {
        AbstractTreeItem treeItem = getTreeItem();
        if (getTreeView() == null || treeItem == null) {
            children.clear();
            childrenBound = false;
            return;
        }

        // A collapsed or leaf item shows no child components, so the binding is removed and the
        // list emptied.
        if (treeItem.isLeaf() || !treeItem.isExpanded()) {
            Bindings.unbindAndClear(children, treeItem.getChildren());
            childrenBound = false;
        } else {
            if (!childrenBound) {
                final TreeEditor.TreeEditorHandler<T> handler = getTreeEditor().getHandler();
                // Binds the item's children to this list through the handler, which reuses a
                // cached component for a child item or has the view's factory create one.
                Bindings.bind(
                        (ObservableList<T>) treeItem.getChildren(),
                        children,
                        handler::getOrCreateComponent,
                        handler::remove
                );
                childrenBound = true;
            }
        }
    }
}
