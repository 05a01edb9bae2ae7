package com.calnolio.common.ide.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import com.sun.javafx.collections.MappingChange;
import com.sun.javafx.collections.NonIterableChange;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableListBase;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;

import org.jetbrains.annotations.Nullable;

/**
 * An abstract base class for {@link MultipleSelectionModel} implementations. This class
 * supports single and multi selection models. For multi selection model, it works with multiple single selections
 * as well as with bulk selection edits. Bulk events are fired when the selection is modified by either {@link #selectAll()}
 * or {@link #selectIndices(int, int[])}.
 *
 * Only the following methods must be overridden in subclasses:
 * <ul>
 *   <li>getItemCount</li>
 *   <li>getFocusIndex</li>
 *   <li>focus</li>
 *   <li>getModelItem</li>
 * </ul>
 *
 * @param <T> the type of items in the selection
 */
public abstract class AbstractMultipleSelectionModel<T> extends MultipleSelectionModel<T>
{
    /**
     * The bit set is the only selection state. The index and item lists are views computed from it
     * on every read, so they never need to be kept in sync.
     */
    private final BitSet selectedBits;

    private final AbstractMultipleSelectionModel<T>.SelectedIndexList selectedIndices;
    private final AbstractMultipleSelectionModel<T>.SelectedItemList selectedItems;

    /**
     * Nesting counter for atomic sections. While it is above zero, select and clearSelection fire
     * no index events, and clearSelection leaves the selected index and focus alone.
     */
    private int atomicDepth;

    /**
     * Initializes a new instance of the {@link AbstractMultipleSelectionModel} class.
     */
    public AbstractMultipleSelectionModel()
    {
        this.selectedBits = new BitSet();
        this.selectedIndices = new SelectedIndexList(selectedBits);
        this.selectedItems = new SelectedItemList();
        atomicDepth = 0;

        // The selected item follows the selected index. After a clear this calls getModelItem(-1),
        // so subclasses must accept -1.
        selectedIndexProperty()
                .addListener(observable -> setSelectedItem(getModelItem(getSelectedIndex())));

        // Only additions and removals are forwarded to the item list; a change with neither is
        // ignored.
        selectedIndices.addListener((ListChangeListener<? super Integer>) c ->
        {
            boolean itemsChanged = false;
            while (!itemsChanged && c.next())
            {
                itemsChanged = (c.wasAdded() || c.wasRemoved());
            }

            if (itemsChanged)
            {
                // The scan above consumed the change, so it is rewound before mapping and again
                // afterwards for any later listener.
                c.reset();
                // Items are resolved lazily through getModelItem, so the item change mirrors the
                // index change position for position.
                selectedItems.fireItemsChange(new MappingChange<>(c, this::getModelItem, selectedItems));
            }
            c.reset();
        });
    }

    /**
     * Gets the maximum selected index. If the selected indices list is empty -1 is returned.
     * @return the maximum selected index in the selection or -1 if the selection is empty
     */
    public int getMaxSelectedIndex()
    {
        if (selectedBits.isEmpty()) return -1;

        // A single set bit needs no stream; nextSetBit(0) returns it directly.
        if (selectedBits.cardinality() == 1) return selectedBits.nextSetBit(0);

        return selectedBits.stream().max().orElse(-1);
    }

    /**
     * Gets the minimum selected index. If the selected indices list is empty -1 is returned.
     * @return the minimum selected index in the selection or -1 if the selection is empty
     */
    public int getMinSelectedIndex()
    {
        if (selectedBits.isEmpty()) return -1;

        if (selectedBits.cardinality() == 1) return selectedBits.nextSetBit(0);

        return selectedBits.stream().min().orElse(-1);
    }

    /**
     * Selects a set of items. If the selection mode is {@link SelectionMode#SINGLE} only the first element is selected.
     * Otherwise, all selection attempts are made to select each item.
     * @param items the items to select
     */
    public void selectItems(List<T> items)
    {
        if (items != null && !items.isEmpty())
        {
            List<T> remaining = new ArrayList<>(items);
            // The first item is matched by identity (==), the rest by equals through indexOf, all
            // in one pass over the model. An initial item that is not found stays -1, and
            // selectIndices skips it.
            T initialItem = remaining.remove(0);

            if (remaining.isEmpty())
            {
                select(initialItem);
            }
            else
            {
                int initialIndex = -1;
                int[] indices = new int[remaining.size()];
                Arrays.fill(indices, -1);

                // iterate only once
                for (int i = 0; i < getItemCount(); i++)
                {
                    T item = getModelItem(i);
                    if (item == null) continue;

                    if (item == initialItem)
                    {
                        initialIndex = i;
                    }
                    else
                    {
                        int remIndex = remaining.indexOf(item);
                        if (remIndex >= 0 && remIndex < indices.length)
                        {
                            indices[remIndex] = i;
                        }
                    }
                }

                selectIndices(initialIndex, indices);
            }
        }
        else
        {
            clearSelection();
        }
    }

    /**
     * Selects a set of indices. If the selection mode is {@link SelectionMode#SINGLE} only the first index is selected.
     * Otherwise, all selection attempts are made to select each index.
     * @param indices the indices to select
     */
    public void selectIndices(List<Integer> indices)
    {
        if (indices != null && !indices.isEmpty())
        {
            // The first element becomes the anchor and the rest become the extra indices; a null
            // element fails when it is unboxed.
            selectIndices(indices.get(0), indices.subList(1, indices.size()).stream().mapToInt(i -> i).toArray());
        }
        else
        {
            clearSelection();
        }
    }

    /**
     * Determines whether the specified item is selected.
     * @param item a model object to test if selected (or not)
     * @return true if <code>item</code> is an item that is currently selected in this selection model
     */
    public boolean isSelected(@Nullable T item)
    {
        // contains walks the item list, resolving each selected index through getModelItem, so the
        // cost grows with the selection size.
        return item != null && !selectedItems.isEmpty() && selectedItems.contains(item);
    }

    /**
     * Gets the index of the currently selected item in the control used with this selection model.
     * @return An ObservableList that contains the index of the currently selected item. If the selectionMode is SINGLE,
     *         then this ObservableList will only ever contain a single value. If the selectionMode is MULTIPLE then
     *         this ObservableList may contain multiple values (and the indices in the list may be discontinuous).
     */
    @Override
    public ObservableList<Integer> getSelectedIndices()
    {
        return selectedIndices;
    }

    /**
     * Gets the selected collection of items based on the currently selected indices.
     * @return An ObservableList that contains the item in the selected item.If the selectionMode is SINGLE, then this
     *         ObservableList will only ever contain a single value. If the selectionMode is MULTIPLE then this
     *         ObservableList may contain multiple values (and the items in the list may be discontinuous).
     */
    @Override
    public ObservableList<T> getSelectedItems()
    {
        return selectedItems;
    }

    /**
     * Selects a set of indices. If the selection mode is {@link SelectionMode#SINGLE} only the last index that can be
     * inserted in the selection is selected. Otherwise, all selection attempts are made to select each index.
     * @param index the first index to select
     * @param indices the indices that will also be selected. A value of null or an empty array will result in {@link #select(int)}
     *                being called with <code>index</code> argument
     */
    @Override
    public void selectIndices(int index, int... indices)
    {
        if (indices == null || indices.length == 0)
        {
            select(index);
        }
        else
        {
            int itemCount = getItemCount();

            if (getSelectionMode() == SelectionMode.SINGLE)
            {
                // In single mode the extra indices are scanned from the end, and the last in-range
                // one wins.
                selectedBits.clear();

                for (int i = indices.length - 1; i >= 0; i--)
                {
                    int setIndex = indices[i];
                    if (setIndex >= 0 && setIndex < itemCount)
                    {
                        selectedBits.set(setIndex);
                        select(setIndex);
                        break;
                    }
                }

                if (selectedBits.isEmpty() && index > 0 && index < itemCount)
                {
                    selectedBits.set(index);
                    select(index);
                }

                // reported as a single added index
                selectedIndices.fireChangeEvent(
                        new NonIterableChange.SimpleAddChange<>(0, 1, selectedIndices));
            }
            else
            {
                // we need to keep a list of what was selected in this call to this function
                List<Integer> added = new ArrayList<>();
                int lastSelected = -1;

                // select the initial 'index' number
                if (index >= 0 && index < itemCount)
                {
                    lastSelected = index;
                    if (selectedBits.get(index) == false)
                    {
                        selectedBits.set(index);
                        added.add(index);
                    }
                }

                // then also select each of the 'index' numbers
                for (int i = 0; i < indices.length; i++)
                {
                    int setIndex = indices[i];
                    if (setIndex < 0 || setIndex >= itemCount) continue;

                    lastSelected = setIndex;
                    if (selectedBits.get(setIndex) == false)
                    {
                        selectedBits.set(setIndex);
                        added.add(setIndex);
                    }
                }

                // focus the last selected one
                if (lastSelected != -1)
                {
                    setSelectedIndex(lastSelected);
                    focus(lastSelected);
                    setSelectedItem(getModelItem(lastSelected));
                }

                // the 'added' list can be empty when the selection doesn't effectively change
                Collections.sort(added);
                selectedIndices.fireChangeEvent(new SelectionAddChange(selectedIndices, added));
            }
        }
    }

    /**
     * Selects all the elements in the model. If the selection mode is {@link SelectionMode#SINGLE} method is no-op.
     */
    @Override
    public void selectAll()
    {
        if (getSelectionMode() == SelectionMode.SINGLE) return;
        if (getItemCount() <= 0) return;

        // note we try to fire a minimal number of events
        int itemCount = getItemCount();
        // The focus is read before clearSelection, which resets it to -1. With no focus, the last
        // item gets it; for example, 5 items gives focus index 4.
        int focusIndex = getFocusIndex();

        clearSelection();
        // Sets bits 0 to itemCount-1, which the event below reports as one add covering positions
        // 0 to itemCount.
        selectedBits.set(0, itemCount, true);

        // we replace the whole content with what is basically the equivalent of
        // adding all indices.
        selectedIndices.fireChangeEvent(
                new NonIterableChange.SimpleAddChange<>(0, itemCount, selectedIndices));

        int toFocus = focusIndex < 0 ? itemCount - 1 : focusIndex;

        // setting focus and select index must happen after we populate selected items
        setSelectedIndex(toFocus);
        focus(toFocus);
    }

    /**
     * Selects the first element in the model. If the selection mode is {@link SelectionMode#SINGLE} all selections are
     * cleared and the first element is selected if available.
     */
    @Override
    public void selectFirst()
    {
        if (getSelectionMode() == SelectionMode.SINGLE)
        {
            selectedBits.clear();
        }

        if (getItemCount() > 0)
        {
            select(0);
        }
    }

    /**
     * Selects the last element in the model. If the selection mode is {@link SelectionMode#SINGLE} all selections are
     * cleared and the last element is selected if available.
     */
    @Override
    public void selectLast()
    {
        if (getSelectionMode() == SelectionMode.SINGLE)
        {
            selectedBits.clear();
        }

        int itemCount = getItemCount();

        // No call is made when the last item is already the selected index and still selected.
        if (itemCount > 0 && (getSelectedIndex() < itemCount - 1 || !isSelected(itemCount - 1)))
        {
            select(itemCount - 1);
        }
    }

    /**
     * Selects the given index. An index of -1 clears the selection; other indices outside the bounds of the
     * selectable items in the model are ignored.
     * @param index the model index to select
     */
    @Override
    public void select(int index)
    {
        // -1 is the only out-of-range value with an effect: it clears. Every other out-of-range
        // index is ignored.
        if (index == -1)
        {
            clearSelection();
            return;
        }

        if (index < 0 || index >= getItemCount()) return;

        boolean currentlySelected = (index == getSelectedIndex());

        T oldSI = getSelectedItem();
        T newItem = getModelItem(index);

        // A null model item always counts as an item change.
        boolean doingSelectedItemUpdate =
                (newItem == null) || !newItem.equals(oldSI);

        // If the index does not change, setSelectedIndex fires nothing, so the selected item would
        // stay stale. It is set explicitly below.
        boolean doingIndexUpdate =
                currentlySelected && doingSelectedItemUpdate;

        // we know this is a different index to what is currently selected, so
        // we update the selection.
        if (!selectedBits.get(index))
        {
            if (getSelectionMode() == SelectionMode.SINGLE)
            {
                selectedBits.clear();
            }
            selectedBits.set(index);
        }

        // fire the relevant events
        setSelectedIndex(index);
        focus(index);
        if (!isAtomic())
        {
            // The position is the rank of index among the set bits. For example, with bits
            // {2,5,7}, selecting 5 gives position 1 and the range 1 to 2.
            int pos = selectedIndices.indexOf(index);
            ListChangeListener.Change<Integer> piChange = new NonIterableChange.SimpleAddChange<>(pos, pos + 1, selectedIndices);
            selectedIndices.fireChangeEvent(piChange);
        }

        if (doingIndexUpdate)
        {
            // for the case when the index was not changed (index==focusedIndex)
            // but the selectedItem was changed
            setSelectedItem(newItem);
        }
    }

    /**
     * Selects the specified item in the selection model. In single selection model (<code>selectionMode == SINGLE</code>)
     * a null value clears the existing selection. In cases when the searched item
     * does not exist to select, the <code>selectedIndex</code> property is set to <code>-1</code> and
     * <code>selectedItem</code> property is set to the <code>item</code> argument.
     *
     * @param item The item that should be selected.
     */
    @Override
    public void select(T item)
    {
        // On an empty model even a null item leaves the selection unchanged.
        if (getItemCount() <= 0) return;

        // handle the case when attempting to select a null item in single selection mode
        if (item == null && getSelectionMode() == SelectionMode.SINGLE)
        {
            clearSelection();
            return;
        }

        final int itemCount = getItemCount();

        // first we see if we need to update the current selection, or not
        for (int i = 0; i < itemCount; i++)
        {
            T newItem = getModelItem(i);
            // The first equal item wins; later duplicates are never considered.
            if (newItem != null && newItem.equals(item))
            {
                // found the item, if not already selected, select it
                if (!isSelected(i))
                {
                    if (getSelectionMode() == SelectionMode.SINGLE)
                    {
                        selectedBits.clear();
                    }
                    select(i);
                }
                return;
            }
        }

        // The item does not exist in the data model!
        setSelectedIndex(-1);
        setSelectedItem(item);
    }

    /**
     * Clears all current selections and selects the given index, and no other.
     * @param index the single index to select
     */
    @Override
    public void clearAndSelect(int index)
    {
        // Any out-of-range index, -1 included, clears the whole selection.
        if (index < 0 || index >= getItemCount())
        {
            clearSelection();
            return;
        }

        boolean wasSelected = isSelected(index);

        // if only the given index is selected in this model, then we don't
        // want to bother clearing the selection and reselecting it, so we
        // just return.
        if (wasSelected && getSelectedIndices().size() == 1 &&
                getSelectedItem() == getModelItem(index)) return;

        // The clone is the set of removed indices: the old selection without index. For example,
        // {1,3,4} with index 3 gives {1,4}.
        BitSet tempBits = (BitSet) selectedBits.clone();
        tempBits.clear(index);
        SelectedIndexList removed = new SelectedIndexList(tempBits);

        // The atomic block suppresses the events of the intermediate clear and select, so
        // listeners see only the one combined change fired below.
        startAtomic();
        clearSelection();
        select(index);
        stopAtomic();

        // fire the relevant events
        ListChangeListener.Change<Integer> piChange;
        if (wasSelected)
        {
            piChange = new SingleDeselectChange<>(selectedIndices, removed, index);
        }
        else
        {
            int pos = selectedIndices.indexOf(index);
            piChange = new NonIterableChange.GenericAddRemoveChange<>(pos, pos + 1, removed, selectedIndices);
        }
        selectedIndices.fireChangeEvent(piChange);
    }

    /**
     * Remove a selection on an index position. Any items associated with the index
     * will be deselected.
     * @param index the index to deselect
     */
    @Override
    public void clearSelection(int index)
    {
        boolean wasEmpty = selectedBits.isEmpty();
        boolean wasSelected = selectedBits.get(index);
        int pos = wasSelected ? selectedIndices.indexOf(index) : -1;

        selectedBits.clear(index);

        // Removing the last selected bit falls through to a full clear, which also resets the
        // selected index and focus.
        if (!wasEmpty && selectedBits.isEmpty())
        {
            clearSelection();
        }

        if (!isAtomic() && wasSelected)
        {
            // create the change event and fire it
            ListChangeListener.Change<Integer> piChange =
                    new NonIterableChange.GenericAddRemoveChange<>(
                            pos, pos, Collections.singletonList(index), selectedIndices);
            selectedIndices.fireChangeEvent(piChange);
        }
    }

    /**
     * Remove all selection, producing an empty selection. This also resets the "focus" index position to -1.
     */
    @Override
    public void clearSelection()
    {
        if (!isAtomic())
        {
            setSelectedIndex(-1);
            focus(-1);
        }

        if (!selectedBits.isEmpty())
        {
            // Using ObservableListBase API to fire precise event kind on internal list.
            // Events are signaled only if the list has listeners.
            SelectedIndexList removed = new SelectedIndexList((BitSet) selectedBits.clone());
            selectedBits.clear();
            if (!isAtomic())
            {
                selectedIndices.fireChangeEvent(
                        new NonIterableChange.GenericAddRemoveChange<>(0, 0, removed, selectedIndices));
            }
        }
    }

    /**
     * Tests if a specific index is selected. For <code>index < 0 || index >= {@link #getItemCount()}</code> the call
     * always returns <code>false</code>.
     * @param index the index to check
     * @return true if the index is selected, false otherwise
     */
    @Override
    public boolean isSelected(int index)
    {
        // when the item count is zero, no items, by definition, can be selected
        return (index < 0 || index >= getItemCount()) ? false : selectedBits.get(index);
    }

    /**
     * Returns true if no items are selected, false if one or more items are selected.
     * @return true if no items are selected, false if one or more items are selected
     */
    @Override
    public boolean isEmpty()
    {
        return selectedBits.isEmpty();
    }

    /**
     * Selects the item before the currently selected index. If the selection mode is {@link SelectionMode#SINGLE}
     * all selections are cleared first.
     */
    @Override
    public void selectPrevious()
    {
        if (getSelectionMode() == SelectionMode.SINGLE)
        {
            selectedBits.clear();
        }
        // At index 0 this selects -1, which clears the selection.
        select(getSelectedIndex() - 1);
    }

    /**
     * Selects the item after the currently selected index. If the selection mode is {@link SelectionMode#SINGLE}
     * all selections are cleared first. If no index is selected, the first item is selected.
     */
    @Override
    public void selectNext()
    {
        if (getSelectionMode() == SelectionMode.SINGLE)
        {
            selectedBits.clear();
        }
        // With no selection this selects index 0. Past the end, select ignores the index.
        select(getSelectedIndex() + 1);
    }

    /**
     * Gets the number of items selectable in this selection model. This value should be equal to
     * the number of rows, cells, menu items, etc in the control.
     * @return the number of items in this selection model
     */
    public abstract int getItemCount();

    /**
     * Sets the focus to the given index.
     * @param index the given index
     */
    protected abstract void focus(int index);

    /**
     * Gets the index that currently has focus.
     * @return the index that has the focus in the selection model
     */
    protected abstract int getFocusIndex();

    protected final boolean isAtomic()
    {
        return atomicDepth > 0;
    }

    protected void startAtomic()
    {
        atomicDepth++;
    }

    protected void stopAtomic()
    {
        // Clamped so that an unbalanced stop cannot push the depth below zero.
        atomicDepth = Math.max(0, atomicDepth - 1);
    }

    /**
     * Used to get the data model item associated with this selection model at the given index.
     * @param index the requested index in the data model
     * @return data model item at the given index
     */
    protected abstract T getModelItem(int index);

    /**
     * Shift the selection by specified delta from index.
     * @param index The index to start shifting
     * @param delta Positive values to shift down (to greater indices). Negative values to shift up.
     */
    protected void shift(int index, int delta)
    {
        if (index < 0 || delta == 0) return;

        // fast return if possible
        final int selectionCount = selectedBits.cardinality();
        if (selectedBits.cardinality() == 0) return;

        // size() is the allocated capacity of the bit set, not the highest set bit, so the loops
        // cover every bit that can be set.
        final int length = selectedBits.size();

        boolean selected = false;
        int changedCount = 0;
        int[] changed = new int[length];

        if (delta > 0)
        {
            for (int i = length - 1; i >= 0 && i >= index; i--)
            {
                boolean oldValue = selectedBits.get(i);
                selectedBits.clear(i);
                selectedBits.set(i + delta, oldValue);

                if (oldValue)
                {
                    changed[changedCount++] = i + 1;
                    selected = true;
                }
            }
            // clear bit i as it will be the result of shifting a cleared bit
            selectedBits.clear(index);
        }
        else if (delta < 0)
        {
            for (int i = index; i < length; i++)
            {
                // skip targets below zero
                if (i + delta < 0) continue;
                // skip bits that would be shifted below the start index
                if (i + 1 + delta < index) continue;

                boolean oldValue = selectedBits.get(i + 1);
                selectedBits.clear(i + 1);
                selectedBits.set(i + 1 + delta, oldValue);

                if (oldValue)
                {
                    changed[changedCount++] = i;
                    selected = true;
                }
            }
        }

        int selectedIndex = getSelectedIndex();

        // A selected index at or after the start index moves by delta and is clamped at 0. For
        // example, 4 shifted by -3 from 2 becomes 1, and shifted by -6 becomes 0.
        if (selectedIndex > -1 && selectedIndex >= index)
        {
            int newIndex = Math.max(0, selectedIndex + delta);
            setSelectedIndex(newIndex);

            // if no selection changed in the previous shifting pass,
            // select the index directly, even if it was not selected before.
            if (selected)
            {
                selectedBits.set(newIndex, true);
            }
            else
            {
                select(newIndex);
            }
        }

        if (selected)
        {
            selectedIndices.fireChangeEvent(
                    new NonIterableChange.SimplePermutationChange<>(0, selectionCount, changed, selectedIndices));
        }
    }

    /*
     * A special Change implementation representing a change on the list of
     * indices when clearAndSelect(index) reselects an index that was already selected.
     * Since it's a compound operation we can not just use an "add" change here
     * but need to add another dimension - accessing the item that has been replaced
     * in the list.
     */
    private static class SingleDeselectChange<T> extends ListChangeListener.Change<T>
    {
        private boolean nextPending = true;
        private boolean removedPending = true;
        private int fromIndex = -1;
        private final List<T> removedItems;
        private final List<T> retainedItems;
        private final int totalSize;

        SingleDeselectChange(ObservableList<T> list, List<T> previous, int index)
        {
            super(list);

            // The previous list is split at index, clamped to its size. The prefix and the rest
            // are reported as two removal-only steps. For example, with a size of 2 and index 3,
            // the prefix holds both entries and the rest is empty.
            totalSize = previous.size();
            int removedSplit = 0;
            if (index >= totalSize)
            {
                removedSplit = totalSize;
            }
            else if (index >= 0)
            {
                removedSplit = index;
            }
            removedItems = previous.subList(0, removedSplit);
            retainedItems = previous.subList(removedSplit, totalSize);
        }

        @Override
        public int getFrom()
        {
            checkNextCalled();
            return fromIndex;
        }

        @Override
        public int getTo()
        {
            // from equals to in both steps, so neither step adds anything; both only remove.
            return getFrom();
        }

        @Override
        public List<T> getRemoved()
        {
            checkNextCalled();
            return removedPending ? removedItems : retainedItems;
        }

        @Override
        public int getRemovedSize()
        {
            return removedPending ? removedItems.size() : retainedItems.size();
        }

        @Override
        protected int[] getPermutation()
        {
            checkNextCalled();
            return new int[0];
        }

        @Override
        public boolean next()
        {
            if (nextPending && removedPending)
            {
                nextPending = false;
                fromIndex = 0;
                return true;
            }
            else if (removedPending)
            {
                removedPending = false;
                // The second step starts at position 1 unless there is nothing left to report.
                fromIndex = retainedItems.isEmpty() ? 0 : 1;
                return true;
            }
            return false;
        }

        @Override
        public void reset()
        {
            nextPending = true;
            removedPending = true;
        }

        private void checkNextCalled()
        {
            if (nextPending)
            {
                throw new IllegalStateException("invalid change, next must be called");
            }
        }
    }

    /*
     * A special Change<Integer> implementation representing a change on the list of
     * indices when adding multiple indices at once using selectIndices(index, varargs).
     */
    private static class SelectionAddChange extends ListChangeListener.Change<Integer>
    {
        private boolean nextPending = true;
        private int cursor = 0;
        private int fromIndex = 0;
        private int toIndex = 0;
        private final List<Integer> addedIndices;
        private final int addedCount;

        private static final int[] NO_PERMUTATION = new int[0];

        SelectionAddChange(ObservableList<Integer> list, List<Integer> indices)
        {
            super(list);
            addedIndices = indices;
            addedCount = indices.size();
        }

        @Override
        public int getFrom()
        {
            checkNextCalled();
            return fromIndex;
        }

        @Override
        public int getTo()
        {
            checkNextCalled();
            return toIndex;
        }

        @Override
        public List<Integer> getRemoved()
        {
            checkNextCalled();
            return Collections.emptyList();
        }

        @Override
        protected int[] getPermutation()
        {
            checkNextCalled();
            return NO_PERMUTATION;
        }

        @Override
        public int getAddedSize()
        {
            return toIndex - fromIndex;
        }

        @Override
        public boolean next()
        {
            // With no added indices, next() returns false at once and listeners see no step.
            if (cursor >= addedCount) return false;

            fromIndex = getList().indexOf(addedIndices.get(cursor++));
            toIndex = fromIndex + 1;

            // Each call reports one added index as its own step.
            nextPending = false;
            return true;
        }

        @Override
        public void reset()
        {
            nextPending = true;
            cursor = 0;
            fromIndex = toIndex = 0;
        }

        private void checkNextCalled()
        {
            if (nextPending)
            {
                throw new IllegalStateException("invalid change, next must be called");
            }
        }
    }

    private class SelectedIndexList extends ObservableListBase<Integer>
    {
        private final BitSet bits;

        private SelectedIndexList(BitSet bits)
        {
            this.bits = bits;
        }

        @Override
        public Integer get(int index)
        {
            // The i-th list element is the i-th set bit, found by a linear walk; -1 means there is
            // no such element.
            if (index > 0 || index < getItemCount())
            {
                int i = 0, setIndex = 0;

                for (setIndex = bits.nextSetBit(0); setIndex >= 0; setIndex = bits.nextSetBit(setIndex + 1))
                {
                    if (i == index)
                    {
                        return setIndex;
                    }
                    else
                    {
                        if (setIndex == Integer.MAX_VALUE) return -1;
                        i++;
                    }
                }
            }

            return -1;
        }

        @Override
        public int size()
        {
            return bits.cardinality();
        }

        @Override
        public boolean contains(Object o)
        {
            if (o instanceof Number)
            {
                int index = ((Number) o).intValue();
                // The lower bound matters because BitSet.get throws on a negative index; anything
                // that is not a Number is never contained.
                return index >= 0 && index < bits.length() && bits.get(index);
            }
            else return false;
        }

        // external access to fire indices change event that is configured by selection model
        private void fireChangeEvent(final ListChangeListener.Change<Integer> change)
        {
            // fireChange is protected, so it is exposed to the selection model here
            this.fireChange(change);
        }
    }

    private class SelectedItemList extends ObservableListBase<T>
    {
        @Override
        public T get(int index)
        {
            // Items are looked up at read time, so a changed model shows through without any
            // event.
            return getModelItem(selectedIndices.get(index));
        }

        @Override
        public int size()
        {
            return selectedIndices.size();
        }

        // external access to fire items change event that is configured by selection model
        private void fireItemsChange(final ListChangeListener.Change<T> change)
        {
            // fireChange is protected, so it is exposed to the selection model here
            this.fireChange(change);
        }
    }
}
