package com.calnolio.common.ide.nodes.ui.visuals.control.property;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Derives the differences between two lists.
 */
class ListDiffer<T> {

  /**
   * REPLACED is reported when a removed item and an added item meet at the same step. MOVED takes
   * an item from indexInOld to indexInNew, the latter read after the removal.
   */
  enum ChangeType {
    ADDED,
    REMOVED,
    REPLACED,
    MOVED;
  }

  interface DiffListener<T> {

    void notify(ChangeType type, int indexInOld, int indexInNew, T oldItem, T newItem);
  }

  private final List<T> oldItems = new ArrayList<>();
  private final List<T> newItems = new ArrayList<>();

  /**
   * Both lists are copied, so later changes to the caller's lists do not affect the comparison.
   */
  ListDiffer(@NotNull List<T> oldState, @NotNull List<T> newState) {
    this.oldItems.addAll(oldState);
    this.newItems.addAll(newState);
  }

  public void compare(@NotNull DiffListener<T> listener) {

    // find added items
    List<T> addedItems = new ArrayList<>(newItems);
    // removeAll drops every equal element, so a duplicate that exists in both lists is never
    // reported as added.
    addedItems.removeAll(oldItems);

    // find removed items
    List<T> removedItems = new ArrayList<>(oldItems);
    removedItems.removeAll(newItems);

    int oldPointer = 0;
    int newPointer = 0;
    int addedSeen = 0;
    int removedSeen = 0;
    // items already moved up to their new position, skipped when the old list reaches them
    List<T> movedItems = new ArrayList<>();

    T oldItem;
    T newItem;

    // step through old and new list looking for added, removed and moved
    //  when we find a new item that was added then report it first
    //    because we haven't seen it in the old list yet
    //  when we find an old item that was removed,
    //  calculate its "new" index as the sum of its index, the newly counted added entries
    //  and the entries we haven't seen yet because they were removed
    //  when we find a new item that is further down in the old list, move it up first;
    //    it counts as added here and as removed where the old list reaches it
    do {
      // Null marks the end of a list, so a list holding null elements ends the walk early.
      oldItem = (oldPointer < oldItems.size()) ? oldItems.get(oldPointer) : null;
      newItem = (newPointer < newItems.size()) ? newItems.get(newPointer) : null;

      // Containment uses equals; an item that is neither removed nor added is unchanged or moved.
      boolean isRemoved = oldItem != null && removedItems.contains(oldItem);
      boolean isAdded = newItem != null && addedItems.contains(newItem);

      if (isRemoved && isAdded) {
        listener.notify(ChangeType.REPLACED, oldPointer, newPointer, oldItem, newItem);
        oldPointer++;
        newPointer++;
      }
      else if (isAdded) {
        listener.notify(ChangeType.ADDED, -1, newPointer, null, newItem);
        newPointer++;
        addedSeen++;
      }
      else if (isRemoved) {
        // removed items are counted negatively as they are not in the new Items list
        listener.notify(ChangeType.REMOVED, oldPointer + addedSeen + removedSeen, -1, oldItem, null);
        oldPointer++;
        removedSeen--;
      }
      else if (oldItem != null && movedItems.remove(oldItem)) { // moved up before
        oldPointer++;
        removedSeen--;
      }
      else if (oldItem != null && newItem != null && !oldItem.equals(newItem)) {
        // its index in the list as changed so far: the new items before it, then the old items
        // from oldPointer on that have not been moved up
        int indexInOld = newPointer;
        for (int i = oldPointer; i < oldItems.size() && !newItem.equals(oldItems.get(i)); i++) {
          if (!movedItems.contains(oldItems.get(i))) {
            indexInOld++;
          }
        }
        listener.notify(ChangeType.MOVED, indexInOld, newPointer, newItem, newItem);
        movedItems.add(newItem);
        newPointer++;
        addedSeen++;
      }
      else { // unchanged
        oldPointer++;
        newPointer++;
      }
    }
    while (oldItem != null || newItem != null);


  }


}
