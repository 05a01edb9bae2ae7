/*
 * Identifies a field by its concept element's UUID plus an optional account child key. The element
 * is looked up in a TaxonomyDependencyCache on each call and is not stored. Both values are final,
 * and equals and hashCode use both, so instances can serve as map keys.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldDataTypeContainer implements Serializable {

    /**
     * Only the UUID is kept, so a serialized instance carries no element and must be resolved
     * against a cache after reading.
     */
    private final UUID conceptElementUUID;

    /**
     * Null for a plain concept field. It is set when the container is built from a
     * FieldChildRowNode or with an explicit key.
     */
    @Nullable
    private final AccountChildKey childKey;

    public FieldDataTypeContainer(@NotNull ConceptElement conceptElement) {
        this(conceptElement, null);
    }

    public FieldDataTypeContainer(@NotNull FieldChildRowNode fieldDataRowNode) {
        this(fieldDataRowNode.getField(), fieldDataRowNode.getAccountChildKey());
    }

    public FieldDataTypeContainer(@NotNull ConceptElement conceptElement, @Nullable AccountChildKey childKey) {
        this(conceptElement.getUUID(), childKey);
    }

    public FieldDataTypeContainer(@NotNull UUID conceptElementUUID, @Nullable AccountChildKey childKey) {
        this.conceptElementUUID = conceptElementUUID;
        this.childKey = childKey;
    }

    public final ConceptElement getValueEntryElement(TaxonomyDependencyCache taxonomyCache) {
        // The element for this UUID must be a ConceptElement, or the cast throws
        // ClassCastException.
        return (ConceptElement) taxonomyCache.getElement(conceptElementUUID);
    }

    public final DebitCreditEnum getDebitCredit(TaxonomyDependencyCache taxonomyCache) {
        // Resolves the element again on every call and reads its debit/credit setting, so the
        // result follows the cache that is passed in.
        final ConceptElement valueEntryElement = getValueEntryElement(taxonomyCache);
        return valueEntryElement.getDebitCredit();
    }

    public final AccountChildKey getChildKey() {
        return childKey;
    }

    public final UUID getConceptElementUUID() {
        return conceptElementUUID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FieldDataTypeContainer that = (FieldDataTypeContainer) o;
        // Two containers match only if both the UUID and the child key match. A field with no
        // child key is therefore distinct from the same field under any account child.
        return Objects.equals(conceptElementUUID, that.conceptElementUUID) &&
                Objects.equals(childKey, that.childKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(conceptElementUUID, childKey);
    }
}
