/*
 * Caches the value entries of one InstanceDocumentValueManager by concept UUID, with a second
 * per-concept cache of account child keys grouped by dimension key. Entries are stored by cache
 * and read by get, and removeEntries drops all of a concept's entries together with the manager's
 * detail row keys. The account child keys are built lazily from the concept's current entry on
 * first request. They can be rebuilt at once by loadAccountChildKeys or dropped by
 * invalidateAccountChildKeys to force a rebuild on the next read. Key lists come back sorted with
 * nulls first, and are read-only or null.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.additionalchildren.AdditionalChildrenValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

public class EntryCache {

    /**
     * Map key for the list of account child keys of a concept that has no dimension key, or for
     * the merged list over all dimension keys.
     */
    private static final List<UUID> emptyListKey = Collections.emptyList();

    /**
     * Outer key is the concept UUID; the inner map holds one entry per value key of that concept.
     */
    private final Map<UUID, Map<ValueKey, InstanceDocumentValueEntry<?, ?, ?>>> entriesByConcept = new HashMap<>();
    /**
     * Outer key is the concept UUID, inner key a dimension key as a list of UUIDs.
     */
    private final Map<UUID, Map<List<UUID>, List<AccountChildKey>>> accountChildKeysByConcept = new HashMap<>();
    private final InstanceDocumentValueManager valueManager;

    EntryCache(InstanceDocumentValueManager valueManager) {
        this.valueManager = valueManager;
    }

    public void cache(FieldKey fieldKey, InstanceDocumentValueEntry<?, ?, ?> entry) {
        // Replaces any entry already cached under an equal key for the same concept.
        entriesByConcept.computeIfAbsent(fieldKey.getConceptElementUUID(), uuid -> new HashMap<>()).put(fieldKey, entry);
    }

    /**
     * Package-private; also clears the manager's detail row keys for the concept, so neither cache
     * keeps data about entries that are gone.
     */
    void removeEntries(UUID conceptUUID) {
        this.entriesByConcept.remove(conceptUUID);
        this.valueManager.read().clearDetailRowKeys(conceptUUID);
    }

    public InstanceDocumentValueEntry get(FieldKey fieldKey) {
        // Returns null when nothing is cached for the key, but leaves an empty inner map for the
        // concept behind as a side effect.
        return entriesByConcept.computeIfAbsent(fieldKey.getConceptElementUUID(), uuid -> new HashMap<>()).get(fieldKey);
    }

    /**
     * (Re)builds the account child keys of the key's concept from its current entry.
     */
    void loadAccountChildKeys(FieldKey fieldKey) {
        accountChildKeysByConcept.put(fieldKey.getConceptElementUUID(), buildAccountChildKeys(fieldKey.getConceptElementUUID()));
    }

    /**
     * Drops the concept's key lists; the next getAccountChildKeys for that concept rebuilds them
     * from the entry.
     */
    void invalidateAccountChildKeys(FieldKey fieldKey) {
        this.accountChildKeysByConcept.remove(fieldKey.getConceptElementUUID());
    }

    @Nullable
    public List<AccountChildKey> getAccountChildKeys(FieldKey fieldKey, TaxonomyDependencyCache cache) {
        // Precondition, checked only with assertions enabled: the key's concept must be of field
        // type FIELD.
        assert fieldKey.getConceptElement(this.valueManager.getTaxonomyCache()).getFieldType() == FieldType.FIELD;

        Map<List<UUID>, List<AccountChildKey>> dimensionKeyToAccountChildKeys = accountChildKeysByConcept.computeIfAbsent(
                fieldKey.getConceptElementUUID(), this::buildAccountChildKeys
        );
        List<AccountChildKey> list;
        // Without a dimension key the merged list under the empty key is used.
        if (fieldKey.getDimensionKey() == null) {
            list = dimensionKeyToAccountChildKeys.get(EntryCache.emptyListKey);
        } else if (fieldKey.isDimensionKeyCalculated(this.valueManager.getTaxonomyCache())) {
            Set<UUID> nonCalculatedChildrenUUIDS = cache.getDeepNonCalculatedChildrenUUIDS(fieldKey.getDimensionKey());
            Set<AccountChildKey> uniqueAccountChildKeys = new HashSet<>();
            for (Map.Entry<List<UUID>, List<AccountChildKey>> entry : dimensionKeyToAccountChildKeys.entrySet()) {
                // The empty key is skipped because an empty list is contained in any set and would
                // pull in the merged list.
                if (!entry.getKey().isEmpty() && nonCalculatedChildrenUUIDS.containsAll(entry.getKey())) {
                    uniqueAccountChildKeys.addAll(entry.getValue());
                }
            }
            list = new ArrayList<>(uniqueAccountChildKeys);
            list.sort(new AccountChildKeyComparator());
        } else {
            list = dimensionKeyToAccountChildKeys.get(fieldKey.getDimensionKey());
        }
        // An absent or empty list becomes null; otherwise callers get a read-only view.
        return list == null || list.isEmpty() ? null : Collections.unmodifiableList(list);
    }

    private Map<List<UUID>, List<AccountChildKey>> buildAccountChildKeys(UUID conceptElementUUID) {
        // Reads the entry of the concept alone, so one call covers every dimension combination
        // held inside a multi-dimensional entry.
        ValueKey fieldKey = InstanceDocumentValueManager.createFieldKey(conceptElementUUID);
        InstanceDocumentEntry valueEntry = fieldKey.getValueEntryToRead(this.valueManager);
        Map<List<UUID>, List<AccountChildKey>> map = new HashMap<>();
        if (valueEntry instanceof MultiDimensionalValueEntry) {
            Set<AccountChildKey> uniqueAccountChildKeys = new HashSet<>();
            for (InstanceDocumentEditorMultiDimEntry multiDimensionalChild : ((MultiDimensionalValueEntry) valueEntry).getValueEntryList()) {
                InstanceDocumentValueEntry childValueEntry = multiDimensionalChild.getValueEntry();
                if (childValueEntry instanceof AdditionalChildrenValueEntry) {
                    // Copied so the map key does not share the child's own dimension-key list.
                    List<UUID> dimensionKey = new ArrayList<>(multiDimensionalChild.getDimensionKey());
                    List<AccountChildKey> accountChildKeys = ((AdditionalChildrenValueEntry) childValueEntry).getAccountChildrenKeys();
                    // Sorts the list returned by the entry in place before storing it.
                    accountChildKeys.sort(new AccountChildKeyComparator());
                    map.put(dimensionKey, accountChildKeys);
                    uniqueAccountChildKeys.addAll(accountChildKeys);
                }
            }
            List<AccountChildKey> mergedAccountChildKeys = new ArrayList<>(uniqueAccountChildKeys);
            mergedAccountChildKeys.sort(new AccountChildKeyComparator());
            // The union over all dimension keys, without duplicates, is stored under the empty
            // key.
            map.put(emptyListKey, mergedAccountChildKeys);
        } else if (valueEntry instanceof AdditionalChildrenValueEntry) {
            List<AccountChildKey> accountChildKeys = ((AdditionalChildrenValueEntry) valueEntry).getAccountChildrenKeys();
            accountChildKeys.sort(new AccountChildKeyComparator());
            map.put(emptyListKey, accountChildKeys);
        }
        // Empty when the entry holds no account children, so the concept still gets a cached map
        // and is not rebuilt on every request.
        return map;
    }

    private static class AccountChildKeyComparator implements Comparator<AccountChildKey>, Serializable {

        private static final long serialVersionUID = -80954334067302833L;

        @Override
        public int compare(AccountChildKey o1, AccountChildKey o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null ^ o2 == null) {
                return o1 == null ? -1 : 1;
            }
            return o1.compareTo(o2);
        }
    }

}
