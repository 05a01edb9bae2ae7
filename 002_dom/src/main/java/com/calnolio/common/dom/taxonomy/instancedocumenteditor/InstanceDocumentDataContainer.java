package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DetailOutlineValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorDetailOutlineEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A container in which the data of an instance document is stored for loading/saving.
 *
 * <p>This container is used to transfer data for persistence.
 *
 */
public final class InstanceDocumentDataContainer implements Serializable {

  private static final long serialVersionUID = -5443950773267757385L;

  private final Map<UUID, InstanceDocumentValueEntry> valueEntries = new HashMap<>();

  private final Map<UUID, List<TaxonomyTableValueRow>> tableRows = new HashMap<>();

  private final Map<FieldKey, InstanceDocumentComment> comments = new HashMap<>();

  private final Map<UUID, Set<FieldKey>> changedFieldKeys = new HashMap<>();

  private final Map<UUID, Set<TableKey>> changedTableKeys = new HashMap<>();

  private final Set<FieldKey> changedCommentKeys = new HashSet<>();

  /**
   * Instantiates a new instance document data container.
   *
   * @param allValueEntries the all value entries
   * @param changedFieldKeys the changed field keys
   * @param allTableRows the all table rows
   * @param changedTableKeys the changed table keys
   * @param comments the comments
   * @param changedCommentKeys the changed comment keys
   */
  public InstanceDocumentDataContainer(
      Map<UUID, InstanceDocumentValueEntry> allValueEntries,
      Map<UUID, Set<FieldKey>> changedFieldKeys,
      Map<UUID, List<TaxonomyTableValueRow>> allTableRows,
      Map<UUID, Set<TableKey>> changedTableKeys,
      Map<FieldKey, InstanceDocumentComment> comments,
      Set<FieldKey> changedCommentKeys) {
    // The changed-key collections are copied as given, while value entries and table rows are
    // filtered below, so a changed key may refer to an entry that was dropped for being empty.
    this.changedCommentKeys.addAll(changedCommentKeys);
    this.changedFieldKeys.putAll(changedFieldKeys);
    this.changedTableKeys.putAll(changedTableKeys);
    this.comments.putAll(comments);
    // Only the container's own copies are filtered, but the entry objects themselves are shared
    // with the caller, so removing inner detail outline or multi-dimensional entries also changes
    // the caller's objects.
    cleanValueEntries(allValueEntries);
    cleanTableRows(allTableRows);
  }

  /**
   * Returns a {@code Map} with all table rows.
   *
   * @return the table row map
   */
  public Map<UUID, List<TaxonomyTableValueRow>> getTableValueEntryMapForPersistence() {
    return Collections.unmodifiableMap(this.tableRows);
  }

  /**
   * Returns a {@code Map} with all value entries.
   *
   * @return {@code Map<UUID, InstanceDocumentValueEntry>} the entry map
   */
  public Map<UUID, InstanceDocumentValueEntry> getValueEntryMapForPersistence() {
    return Collections.unmodifiableMap(this.valueEntries);
  }

  /**
   * Returns a {@code Map} with all comments.
   *
   * @return {@code Map<FieldKey, InstanceDocumentComment>} a map that associates field keys with
   *     their corresponding comments
   */
  public Map<FieldKey, InstanceDocumentComment> getCommentsForPersistence() {
    return Collections.unmodifiableMap(this.comments);
  }

  /**
   * Copies the given table rows, clears their calculated values and removes all empty cells. Rows
   * that only contain empty cells are removed as well.
   */
  private void cleanTableRows(Map<UUID, List<TaxonomyTableValueRow>> allTableRows) {
    // The row lists are shared with the caller's map, so clearing calculated values, removing
    // cells and removing rows also change the caller's lists and rows.
    this.tableRows.putAll(allTableRows);
    for (Entry<UUID, List<TaxonomyTableValueRow>> tableRowsEntry : this.tableRows.entrySet()) {
      List<Integer> toRemove = new ArrayList<>();
      for (int taxonomyTableRowIndex = 0;
          taxonomyTableRowIndex < tableRowsEntry.getValue().size();
          taxonomyTableRowIndex++) {
        // Empty cell keys are gathered first and removed after the loop, because removing from the
        // map while iterating its entry set would throw a ConcurrentModificationException.
        List<String> emptyEntries = new ArrayList<>();
        // A row with no input cells at all keeps this true and is removed as well.
        boolean removeRow = true;
        tableRowsEntry.getValue().get(taxonomyTableRowIndex).clearCalculatedValues();
        for (Entry<String, InstanceDocumentValueEntry> entry :
            tableRowsEntry
                .getValue()
                .get(taxonomyTableRowIndex)
                .getInputColumnInstanceDocumentValueMap()
                .entrySet()) {
          if (entry.getValue().isEmpty()) {
            emptyEntries.add(entry.getKey());
          } else {
            removeRow = false;
          }
        }
        for (String amid : emptyEntries) {
          this.tableRows
              .get(tableRowsEntry.getKey())
              .get(taxonomyTableRowIndex)
              .getInputColumnInstanceDocumentValueMap()
              .remove(amid);
        }
        if (removeRow) {
          toRemove.add(taxonomyTableRowIndex);
        }
      }
      // remove from highest index to lowest to prevent index shift
      for (int i = toRemove.size() - 1; i >= 0; i--) {
        // intValue() selects List.remove(int) by index; passing the Integer would call
        // remove(Object) and look for an equal element instead.
        tableRowsEntry.getValue().remove(toRemove.get(i).intValue());
      }
    }
  }

  /**
   * Copies the given entries, strips empty inner entries and drops every value entry that ends up
   * empty. Keys are collected first and removed after the loop so the entry set is not changed
   * while it is being iterated.
   */
  private void cleanValueEntries(Map<UUID, InstanceDocumentValueEntry> allValueEntries) {
    valueEntries.putAll(allValueEntries);
    List<UUID> emptyEntries = new ArrayList<>();
    for (Entry<UUID, InstanceDocumentValueEntry> allValueEntriesEntry : valueEntries.entrySet()) {
      InstanceDocumentValueEntry instanceDocumentValueEntry = allValueEntriesEntry.getValue();
      if (instanceDocumentValueEntry.isEmpty()) {
        emptyEntries.add(allValueEntriesEntry.getKey());
      } else if (instanceDocumentValueEntry instanceof MultiDimensionalValueEntry) {
        // check inner value entries as well.
        List<InstanceDocumentEditorMultiDimEntry> emptyValueEntries = new ArrayList<>();
        for (InstanceDocumentEditorMultiDimEntry multiDimensionalValueEntry :
            (List<InstanceDocumentEditorMultiDimEntry>) ((MultiDimensionalValueEntry) instanceDocumentValueEntry).getValueEntryList()) {
          // Empty detail outline rows are stripped before the isEmpty check, so an editor entry
          // whose rows were all blank counts as empty too.
          removeEmptyDetailOutlineEntries(multiDimensionalValueEntry.getValueEntry());
          if (multiDimensionalValueEntry.isEmpty()) {
            emptyValueEntries.add(multiDimensionalValueEntry);
          }
        }
        // Removal happens after the loop so the list being iterated is not changed during
        // iteration.
        for (InstanceDocumentEditorMultiDimEntry emptyValueEntry : emptyValueEntries) {
          ((MultiDimensionalValueEntry) instanceDocumentValueEntry)
              .removeEditorEntry(emptyValueEntry);
        }
        // in case the number of editor entries was lowered to 0 (or all values are empty)
        // we also remove the value entry itself
        if (instanceDocumentValueEntry.isEmpty()
            || ((MultiDimensionalValueEntry) instanceDocumentValueEntry).allValuesAreEmpty()) {
          emptyEntries.add(allValueEntriesEntry.getKey());
        }
      } else {
        removeEmptyDetailOutlineEntries(instanceDocumentValueEntry);
      }
    }

    for (UUID emptyValueEntriesKey : emptyEntries) {
      valueEntries.remove(emptyValueEntriesKey);
    }
  }

  /**
   * Gets the changed field keys.
   *
   * @return the changed field keys
   */
  public Map<UUID, Set<FieldKey>> getChangedFieldKeys() {
    return Collections.unmodifiableMap(changedFieldKeys);
  }

  /**
   * Gets the changed table keys.
   *
   * @return the changed table keys
   */
  public Map<UUID, Set<TableKey>> getChangedTableKeys() {
    return Collections.unmodifiableMap(changedTableKeys);
  }

  /**
   * Gets the changed comment keys.
   *
   * @return the changed comment keys
   */
  public Set<FieldKey> getChangedCommentKeys() {
    return Collections.unmodifiableSet(changedCommentKeys);
  }

  /** Removes all entries from the value entry list whose master column is empty. */
  private static void removeEmptyDetailOutlineEntries(
      InstanceDocumentValueEntry<?, ?, ?> instanceDocumentValueEntry) {
    if (instanceDocumentValueEntry instanceof DetailOutlineValueEntry) {
      ((DetailOutlineValueEntry) instanceDocumentValueEntry)
          .getValueEntryList()
          .removeIf(InstanceDocumentDataContainer::isEmptyDetailOutlineEntry);
    }
  }

  /**
   * Takes Object because it serves as the removeIf predicate on a raw-typed list; elements of
   * other types are always kept.
   */
  private static boolean isEmptyDetailOutlineEntry(Object o) {
    if (o instanceof InstanceDocumentEditorDetailOutlineEntry) {
      return ((InstanceDocumentEditorDetailOutlineEntry) o).isMasterColumnEmpty();
    }
    return false;
  }

  public abstract static class ReferencingFieldKey extends FieldKey {

    /**
     * Instantiates a new referencing field key.
     *
     * @param taxonomyRootId the taxonomy root id
     * @param parentTableAccountKey the parent table account key
     * @param parentTableAxisConcepts the parent table axis concepts
     * @param factDimensionBitMask the factDimensionBitMask
     */
    public ReferencingFieldKey(
        UUID taxonomyRootId,
        @Nullable AccountChildKey parentTableAccountKey,
        @Nullable List<UUID> parentTableAxisConcepts,
        int factDimensionBitMask) {
      super(
          taxonomyRootId,
          parentTableAccountKey,
          parentTableAxisConcepts,
          factDimensionBitMask);
    }

    /**
     * Returns the key this key refers to.
     */
    public abstract FieldKey getOrigin();
  }
}
