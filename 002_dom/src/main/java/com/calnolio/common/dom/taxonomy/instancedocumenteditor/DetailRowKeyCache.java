/*
 * Keeps, per field key, the list of field keys that address the single rows of a detail outline,
 * so that views can reuse the list instead of rebuilding it on each read. Caching is reference
 * counted: activate and deactivate must be paired, and an entry exists only while at least one
 * activation is open. A second map groups the active keys by concept element UUID, so invalidate
 * can mark every cache for that concept dirty. The lists are then rebuilt lazily on the next
 * getRowKeys, while keys that were never activated are computed on every call.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DetailOutlineValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorDetailOutlineEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;

/**
 * Cache for row {@link FieldKey FieldKeys} of {@link MultiDimensionalValueEntry} or {@link DetailOutlineValueEntry}
 * representing individual rows in detail outlines.
 */
final class DetailRowKeyCache {

    /**
     * Has an entry for a key exactly when keysByUuid lists that key under its concept UUID.
     */
    private final Map<FieldKey, CachedDetailRowKeys> cachedRowKeys = new HashMap<>();
    private final Map<UUID, Set<FieldKey>> keysByUuid = new HashMap<>();

    /**
     * Activates caching for the given key. Must be followed by a call to {@link #deactivate(FieldKey)}.
     */
    void activate(FieldKey key) {
        // A repeated activation reuses the existing entry and only raises its count, e.g. two
        // activate calls followed by one deactivate leave the cache in place.
        cachedRowKeys.computeIfAbsent(key, CachedDetailRowKeys::new)
                     .retain();
        keysByUuid.computeIfAbsent(key.getConceptElementUUID(), uuid -> new HashSet<>())
                  .add(key);
    }

    /**
     * Deactivates caching for the given key.
     */
    void deactivate(FieldKey key) {
        // The entry is dereferenced without a null check, so the key must have been activated
        // earlier; both maps are cleaned up only once the count reaches zero.
        if (cachedRowKeys.get(key).release() <= 0) {
            cachedRowKeys.remove(key);
            Set<FieldKey> set = keysByUuid.get(key.getConceptElementUUID());
            assert set != null;
            set.remove(key);
            // Empty UUID sets are dropped so that keysByUuid keeps no concept without active keys.
            if (set.isEmpty()) {
                keysByUuid.remove(key.getConceptElementUUID());
            }
        }
    }

    /**
     * Invalidates the cache of all keys referencing the given concept element UUID.
     */
    void invalidate(UUID uuid) {
        Set<FieldKey> set = keysByUuid.get(uuid);
        if (set != null) {
            // Only flags the caches, so the rebuild waits until the next getRowKeys and several
            // invalidations in a row cost one rebuild. Child keys built in computeRowKeys share
            // the parent's concept UUID, so activated child keys are dirtied too.
            set.forEach(key -> cachedRowKeys.get(key)
                                            .markDirty());
        }
    }

    /**
     * For an activated key this returns the cached list object itself, not a copy; otherwise it
     * returns a freshly computed list.
     */
    List<FieldKey> getRowKeys(FieldKey key, InstanceDocumentValueManager valueManager) {
        CachedDetailRowKeys cache = cachedRowKeys.get(key);
        if (cache != null) {
            return cache.getRowKeys(valueManager);
        }
        return computeRowKeys(key, valueManager);
    }

    private List<FieldKey> computeRowKeys(FieldKey key, InstanceDocumentValueManager valueManager) {
        InstanceDocumentEntry entryToRead = key.getValueEntryToRead(valueManager);

        List<FieldKey> rowKeys = new ArrayList<>();

        // A detail outline entry yields one key per row, in list order.
        if (entryToRead instanceof DetailOutlineValueEntry) {
            DetailOutlineValueEntry valueEntry = (DetailOutlineValueEntry) entryToRead;
            List<InstanceDocumentEditorDetailOutlineEntry> valueEntryList = valueEntry.getValueEntryList();
            int size = valueEntryList.size();
            for (int i = 0; i < size; i++) {
                // calculated dimension keys reuse the original keys of the detail rows, except for value transactions
                if (key.isDimensionKeyCalculated(valueManager.getTaxonomyCache())
                        && key.getConceptElement(valueManager.getTaxonomyCache())
                              .getDetailOutline() != DetailOutlineEnum.VALUE_TRANSACTION) {
                    FieldKey originalKey = valueEntryList.get(i)
                                                         .getOriginalKey();
                    assert originalKey != null;
                    rowKeys.add(originalKey);
                } else {
                    // Otherwise the row key combines the parent's concept, account filter and
                    // dimension key with the row index, e.g. the third row gets index 2.
                    rowKeys.add(InstanceDocumentValueManager.createFieldKey(key.getConceptElementUUID(),
                            key.getAccountChildFilter(), key.getDimensionKey(), i));
                }
            }
            return rowKeys;
        } else if (entryToRead instanceof MultiDimensionalValueEntry) {
            MultiDimensionalValueEntry multiDimEntry = (MultiDimensionalValueEntry) entryToRead;
            // A multi-dimensional entry adds the rows of each dimension in turn; going through
            // getRowKeys lets a dimension key that is itself activated use its own cache.
            for (InstanceDocumentEditorMultiDimEntry dimValueEntry : multiDimEntry.getValueEntryList()) {
                List dimensionKey = dimValueEntry.getDimensionKey();
                rowKeys.addAll(
                        getRowKeys(InstanceDocumentValueManager.createFieldKey(key.getConceptElementUUID(),
                                key.getAccountChildFilter(), dimensionKey), valueManager));
            }
            return rowKeys;
        }
        // Any other entry, null included, has no rows, and the returned list is immutable.
        return Collections.emptyList();
    }

    /**
     * Cache for the detail row keys of one field key, recomputed lazily once marked dirty.
     */
    private final class CachedDetailRowKeys {

        private final FieldKey fieldKey;
        private List<FieldKey> rowKeys = new ArrayList<>();
        /**
         * Number of open activations; deactivate removes the entry once release brings this to
         * zero or below.
         */
        private int activationCount;
        /**
         * Starts dirty, so the first read computes the list and the initial empty list is never
         * returned.
         */
        private boolean dirty = true;

        private CachedDetailRowKeys(FieldKey fieldKey) {
            this.fieldKey = fieldKey;
        }

        private List<FieldKey> getRowKeys(InstanceDocumentValueManager valueManager) {
            if (dirty) {
                rowKeys = computeRowKeys(fieldKey, valueManager);
                dirty = false;
            }
            return rowKeys;
        }

        private void markDirty() {
            dirty = true;
        }

        /**
         * Increases the activation count by one.
         */
        private void retain() {
            activationCount++;
        }

        /**
         * Reduces the activation count by one and returns the new value.
         * @see #retain
         */
        private int release() {
            activationCount--;
            return activationCount;
        }
    }
}
