/*
 * Keeps the selected rows of a TreeView in line with its flattened, visible rows as the tree
 * changes. The constructor wires up three sources of change. Replacing the root clears the
 * selection, toggling root visibility moves the selection by one row, and tree events reach the
 * inner listener. For each event that is not silent, the listener marks the view dirty and finds
 * the first affected row and a signed row delta. It then clears selections whose rows disappear
 * and ends with a single shift call. Row numbers here are view rows taken from the tree view and
 * its focus model.
 */
package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;

import java.util.List;
import java.util.stream.IntStream;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;

import org.jetbrains.annotations.NotNull;

class TreeSelectionModel<T extends AbstractTreeItem> extends AbstractMultipleSelectionModel<T> {
    private final TreeView<T> treeView;

    /**
     * @param treeView tree view instance
     */
    TreeSelectionModel(@NotNull final TreeView<T> treeView) {
        this.treeView = treeView;
        this.treeView.rootProperty().addListener((ChangeListener<T>) (observable, oldValue,
                                                                      newValue) -> clearSelection());
        this.treeView.showRootProperty()
                     .addListener(
                             (InvalidationListener) observable -> shift(0, treeView.isShowRoot() ? 1 : -1));
        this.treeView.addEventListener(new TreeChangeListener());
    }

    /**
     * Selects the given item, expanding its ancestors first.
     *
     * @param item The item to select in this selection model.
     */
    @Override
    public void select(T item) {
        // In single mode a null item means no selection; in multiple mode a null item falls
        // through to the lookup below.
        if (item == null && getSelectionMode() == SelectionMode.SINGLE) {
            clearSelection();
            return;
        }

        // Expand the parent chain so the item becomes visible
        if (item != null) {
            AbstractTreeItem parent = item.getParent();
            while (parent != null) {
                parent.setExpanded(true);
                parent = parent.getParent();
            }
        }

        // Rebuilding after the ancestors are expanded makes the item's row exist before getIndex
        // looks for it.
        treeView.rebuild();

        int index = treeView.getIndex(item);
        // An item without a visible row, such as null in multiple mode, is still stored as the
        // selected item while the index is set to -1.
        if (index == -1) {
            setSelectedIndex(-1);
            setSelectedItem(item);
        } else {
            select(index);
        }
    }

    @Override
    public int getItemCount() {
        return treeView == null ? 0 : treeView.getItemCount();
    }

    @Override
    protected void focus(int i) {
        treeView.getFocusModel().focus(i);
    }

    @Override
    protected int getFocusIndex() {
        return treeView.getFocusModel().getFocusedIndex();
    }

    @Override
    protected T getModelItem(int i) {
        if (treeView == null) {
            return null;
        }
        // Rows outside 0 to count - 1 give null rather than an exception.
        if (i < 0 || i >= treeView.getItemCount()) {
            return null;
        }
        return treeView.getTreeItem(i);
    }

    private class TreeChangeListener implements TreeEventListener {
        @Override
        public void treeModified(final TreeEvent event) {
            if (event.isSilent()) {
                return;
            }
            // With nothing selected there is nothing to move, so the row bookkeeping is skipped.
            if (getSelectedItems().isEmpty() && getSelectedIndices().isEmpty()) {
                return;
            }
            AbstractTreeItem treeItem = event.getTreeItem();
            if (treeItem == null) {
                return;
            }
            treeView.markDirty();
            int index = treeView.getIndex(treeItem);

            // An item with no visible row, for example one inside a collapsed parent, moves no
            // visible rows.
            if (index == -1) {
                return;
            }

            int shift = 0;

            if (event.wasExpanded()) {
                // The new subtree size counts the item itself, so size - 1 rows appear below it,
                // and shifting starts at the next row; an item on row 3 that expands to size 5
                // moves selections from row 4 onward by 4.
                shift += treeItem.refreshSubtreeSize(false) - 1;
                index++;
            } else if (event.wasCollapsed()) {
                treeItem.refreshSubtreeSize(false);
                // The previous size also counts the item, so the rows that vanish run from index +
                // 1 up to index + size - 1.
                int expandedChildren = treeItem.getPreviousSubtreeSize();
                boolean containsSelected =
                        getSelectedIndex() >= index + 1 && getSelectedIndex() < index + expandedChildren;
                startAtomic();
                // min() consumes the whole stream, so peek clears every selected hidden row; the
                // smallest such row, or -1 if there is none, tells whether anything was cleared.
                int firstSelection = IntStream.range(index + 1, index + expandedChildren)
                                              .filter(TreeSelectionModel.this::isSelected)
                                              .peek(TreeSelectionModel.this::clearSelection)
                                              .min()
                                              .orElse(-1);
                stopAtomic();
                // If the main selection was hidden, it moves to the collapsed item; an item on row
                // 2 with previous size 4 hides rows 3 to 5, so a selection on row 4 is cleared,
                // row 2 is selected and rows from 3 on shift by -3.
                if (containsSelected && firstSelection != -1) {
                    select(index);
                }
                shift += -expandedChildren + 1;
                index++;
            } else if (event.getChange() != null) {
                ListChangeListener.Change change = event.getChange();
                while (change.next()) {
                    // wasAdded and wasRemoved are read from the event rather than from the current
                    // change, so every sub-change in the loop takes the same branch.
                    if (event.wasAdded()) {
                        shift += treeItem.isExpanded() ? rows(change.getAddedSubList()) : 0;
                        if (!change.getAddedSubList().isEmpty()) {
                            // Added rows, each child with its visible subtree, are counted only
                            // when the parent is expanded; shifting starts at the first added
                            // child's row.
                            index = treeView.getIndex((TreeItem) change.getAddedSubList().get(0));
                        }
                    } else if (event.wasRemoved()) {
                        shift += treeItem.isExpanded() ? -rows(change.getRemoved()) : 0;
                        // Shifting starts at the removed child's old row, after the parent's row
                        // and the rows of the siblings before it.
                        index += rows(treeItem.getChildren().subList(0, event.getFrom())) + 1;
                        ObservableList selItems = getSelectedItems();
                        startAtomic();
                        // Walks the positions of the selected indices and calls clearSelection for
                        // each position whose selected item is null or among the removed children,
                        // all inside one atomic block.
                        IntStream.range(0, getSelectedIndices().size())
                                 .forEachOrdered(selectedIndex -> {
                                     TreeItem item = (TreeItem) selItems.get(selectedIndex);
                                     if (item == null || change.getRemoved().contains(item)) {
                                         clearSelection(selectedIndex);
                                     }
                                 });
                        stopAtomic();
                    }
                }
            }
            // Hands the start row and the summed row delta to shift; the delta stays zero when
            // children change under a collapsed parent.
            shift(index, shift);
        }

        /**
         * @return the visible rows of the items, each with its expanded subtree
         */
        private int rows(List<? extends AbstractTreeItem> items) {
            // An empty list sums to 0, which leaves the shift unchanged.
            return items.stream().mapToInt(AbstractTreeItem::getSubtreeSize).sum();
        }
    }
}
