/*
 * Builds a hashable key for one field value from four parts: a concept element UUID, an optional
 * account child filter (both held in a FieldDataTypeContainer), an optional list of dimension
 * UUIDs and a detail outline row index. The constructor turns an empty filter or an empty
 * dimension list into null and computes the hash once, so keys built from equivalent inputs
 * compare equal. Reads and writes go through the value manager with this key, and a write to a row
 * key follows the row entry's original key to the entry that holds the value. The taxonomy cache
 * is consulted to derive the data type and the detail outline setting, and to tell whether the
 * dimensions are calculated or formula dimensions.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorDetailOutlineEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a field value by concept element, account child filter, dimension key and detail outline index.
 */
public class FieldKey extends ValueKey implements Serializable {
    /**
     * Holds the concept element UUID together with the account child filter after the constructor
     * has adjusted it; equality and element lookup both go through it.
     */
    private final FieldDataTypeContainer dataTypeContainer;

    /**
     * A private copy of the caller's dimension UUIDs, or null when null or an empty list was
     * given; single positions may still be null, which isDimKeyFilled detects.
     */
    private final @Nullable
    List<UUID> dimensionKey;


    /**
     * Row index within a detail outline; NO_ROW_VALUE from ValueKey marks a key without a row, and
     * only values above it count as rows.
     */
    private final int detailOutlineIndex;

    /**
     * Computed once from the same three fields that equals compares, so equal keys always share
     * this value.
     */
    private final int hash;

    /**
     * Delegates with the element's UUID, so a key built from an element equals one built from its
     * UUID.
     */
    public FieldKey(ConceptElement element, @Nullable AccountChildKey accountChildKey, @Nullable List<UUID> dimensionKey, int detailOutlineIndex) {
        this(element.getUUID(), accountChildKey, dimensionKey, detailOutlineIndex);
    }

    public FieldKey(UUID conceptElementKey, @Nullable AccountChildKey accountChildKey, @Nullable List<UUID> dimensionKey, int detailOutlineIndex) {
        // A filter with neither account name nor account code filters nothing, so it is stored as
        // null; a key given such a filter then equals and hashes like one given null.
        if (accountChildKey == null || (accountChildKey.getAccountName() == null && accountChildKey.getAccountCode() == null)) {
            accountChildKey = null;
        }
        this.dataTypeContainer = new FieldDataTypeContainer(conceptElementKey, accountChildKey);
        // The copy keeps later changes to the caller's list out of the stored hash, and mapping an
        // empty list to null makes [] and null give the same key.
        this.dimensionKey = dimensionKey == null || dimensionKey.isEmpty() ? null : new ArrayList<>(dimensionKey);
        this.detailOutlineIndex = detailOutlineIndex;
        hash = Objects.hash(dataTypeContainer, this.dimensionKey, this.detailOutlineIndex);
    }

    /**
     * Keeps concept, filter and dimensions and drops only the row index, giving the key of the
     * field as a whole.
     */
    public FieldKey copyWithoutDetailoulineIndex() {
        // NO_ROW_VALUE means no detail outline row, matching the check in hasDetailOutline.
        return new FieldKey(this.dataTypeContainer.getConceptElementUUID(), this.getAccountChildFilter(), this.dimensionKey, NO_ROW_VALUE);
    }


    /**
     * True only when a dimension key exists and no position in it is null; for example [a, null]
     * is not filled and a null key is not filled.
     */
    public boolean isDimKeyFilled() {
        return dimensionKey != null && dimensionKey.stream().allMatch(Objects::nonNull);
    }

    public ConceptElement getConceptElement(TaxonomyDependencyCache dependencyCache) {
        return dataTypeContainer.getValueEntryElement(dependencyCache);
    }

    public UUID getConceptElementUUID() {
        return dataTypeContainer.getConceptElementUUID();
    }

    public FieldDataTypeContainer getFieldDataTypeContainer() {
        return dataTypeContainer;
    }

    /**
     * Returns the filter after the constructor's adjustment, so it is null both when none was
     * given and when the given one had neither name nor code.
     */
    public AccountChildKey getAccountChildFilter() {
        return dataTypeContainer.getChildKey();
    }

    @Nullable
    public List<UUID> getDimensionKey() {
        // Null is returned as is; otherwise callers get a read-only view, so the list behind the
        // stored hash cannot be changed through it.
        return dimensionKey == null ? dimensionKey : Collections.unmodifiableList(dimensionKey);
    }

    public int getDetailOutlineIndex() {
        return detailOutlineIndex;
    }

    /**
     * Any index greater than NO_ROW_VALUE counts as a row.
     */
    boolean hasDetailOutline() {
        return detailOutlineIndex > NO_ROW_VALUE;
    }

    /**
     * Unfiltered means neither an account child filter nor a dimension key is set.
     */
    boolean isUnfiltered() {
        return dataTypeContainer.getChildKey() == null && dimensionKey == null;
    }

    @Override
    @Nullable
    public InstanceDocumentEntry getValueEntryToRead(InstanceDocumentValueManager valueManager) {
        // Lookup only; this may return null when nothing is stored under this exact key.
        return valueManager.getFieldEntry(this);
    }

    @Override
    @NotNull
    protected InstanceDocumentEntry getValueEntryToWrite(InstanceDocumentValueManager valueManager) {
        // Never returns null, creating an entry when needed; for a row key an existing entry is
        // cast to a detail outline entry, and if it carries an original key the entry under that
        // key is used, or is created there when missing.
        InstanceDocumentEntry entry;
        if (detailOutlineIndex > NO_ROW_VALUE) {
            entry = valueManager.getFieldEntry(this);
            if (entry == null) {
                entry = valueManager.createFieldEntry(this);
            } else {
                // retrieve other entry that has actual value assigned
                InstanceDocumentEntry previousEntry = entry;
                entry = ((InstanceDocumentEditorDetailOutlineEntry) entry).getOriginalKey() == null ? entry :
                        valueManager.getFieldEntry(((InstanceDocumentEditorDetailOutlineEntry) entry).getOriginalKey());
                if (entry == null) {
                    // not exist yet, create
                    entry = valueManager.createFieldEntry(((InstanceDocumentEditorDetailOutlineEntry) previousEntry).getOriginalKey());
                }
            }
        } else {
            // Keys without a row are looked up and created under themselves.
            if ((entry = valueManager.getFieldEntry(this)) ==  null) {
                entry = valueManager.createFieldEntry(this);
            }
        }
        return entry;
    }

    @NotNull
    InstanceDocumentEntry resolveEntryForWrite(InstanceDocumentValueManager valueManager,
                                               boolean forceUpdate, Object value) {
        InstanceDocumentEntry entry;
        if (detailOutlineIndex > NO_ROW_VALUE) {
            entry = valueManager.getFieldEntry(this);
            if (entry == null) {
                // The count key is built only from concept UUID and dimension key, so the count is
                // asked for the field and not for this row.
                FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(getConceptElementUUID(), getDimensionKey());
                int rowCount = valueManager.read().getDetailOutlineRowCount(fieldKey);
                // The new key keeps this key's account filter but takes the row count as its
                // index.
                FieldKey key = new FieldKey(getConceptElementUUID(), getAccountChildFilter(), getDimensionKey(), rowCount);
                entry = valueManager.createFieldEntryForValue(key, forceUpdate, value);
            } else {
                InstanceDocumentEntry previousEntry = entry;
                // follow the original key, if any, to the entry that holds the value
                entry = ((InstanceDocumentEditorDetailOutlineEntry) entry).getOriginalKey() == null ? entry :
                        valueManager.getFieldEntry(((InstanceDocumentEditorDetailOutlineEntry) entry).getOriginalKey());
                if (entry == null) {
                    // no entry for the original key yet, create it
                    entry = valueManager.createFieldEntryForValue(((InstanceDocumentEditorDetailOutlineEntry) previousEntry).getOriginalKey(), forceUpdate, value);
                }
            }
        } else {
            // Keys without a row create through createFieldEntry, so forceUpdate and value are not
            // passed on here.
            if ((entry = valueManager.getFieldEntry(this)) == null) {
                entry = valueManager.createFieldEntry(this);
            }
        }
        return entry;
    }

    @Override
    public ConceptElement getValueEntryElement(TaxonomyDependencyCache dependencyCache) {
        return dataTypeContainer.getValueEntryElement(dependencyCache);
    }

    /**
     * Checks whether the ConceptElement of this FieldKey has dimensions while this key has no dimension key.
     * @return true, if the key is multidimensional and yet not fully filled (dimensionKey is still null)
     */
    public boolean isMultidimensional(TaxonomyDependencyCache dependencyCache) {
        // An element whose dimension list is empty gives false even when this key has no dimension
        // key.
        return dimensionKey == null &&
                dataTypeContainer.getValueEntryElement(dependencyCache).getDimensionList().size() > 0;
    }

    @Override
    @Nullable
    public DataType getDataType(TaxonomyDependencyCache dependencyCache) {
        // The first dimension in the key that resolves to a FormulaDimensionElementElement decides
        // the type and overrides the concept's own; for [d1, f1, f2] with f1 and f2 formula
        // dimensions, f1's type is returned.
        DataType dataType = getValueEntryElement(dependencyCache).getDataType();
        if (dimensionKey != null) {
            for (UUID dimensionUUID : dimensionKey) {
                DimensionElementElementInterface dimension = dependencyCache.getDimensionElementForUUID(dimensionUUID);
                if (dimension instanceof FormulaDimensionElementElement) {
                    return  ((FormulaDimensionElementElement) dimension).getDataType();
                }
            }
        }
        return dataType;
    }

    @Override
    @Nullable
    public DetailOutlineEnum getDetailoutline(TaxonomyDependencyCache dependencyCache) {
        // Any formula dimension in the key yields null; otherwise the concept's detail outline
        // setting is returned.
        DetailOutlineEnum detailOutline = getValueEntryElement(dependencyCache).getDetailOutline();
        if (dimensionKey != null) {
            for (UUID dimensionUUID : dimensionKey) {
                DimensionElementElementInterface dimension = dependencyCache.getDimensionElementForUUID(dimensionUUID);
                if (dimension instanceof FormulaDimensionElementElement) {
                    return null;
                }
            }
        }
        return detailOutline;
    }

    public boolean isDimensionKeyCalculated(TaxonomyDependencyCache dependencyCache) {
        // With a dimension key this is true as soon as one UUID resolves to a calculated element,
        // and UUIDs the cache does not resolve are skipped; without a key it is true whenever the
        // concept has any dimensions.
        if (dimensionKey != null) {
            for (UUID dimension : dimensionKey) {
                DimensionElementElementInterface element = dependencyCache.getDimensionElementForUUID(dimension);
                if (element != null && element.isCalculated()) {
                    return true;
                }
            }
            return false;
        }
        return !getConceptElement(dependencyCache).getDimensionList().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldKey)) {
            return false;
        }
        FieldKey valueKey = (FieldKey) o;
        // The cached hash is compared first, so most unequal keys are rejected before the
        // container and the list are compared.
        return hash == valueKey.hash && detailOutlineIndex == valueKey.detailOutlineIndex &&
                Objects.equals(dataTypeContainer, valueKey.dataTypeContainer) &&
                Objects.equals(dimensionKey, valueKey.dimensionKey);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        // Produces conceptUUID-(code/name)-[dim, dim]-index; a missing filter and null dimension
        // positions print as null, so no filter, dimensions [a, null] and row 2 give uuid-null-[a,
        // null]-2.
        StringBuilder str = new StringBuilder();
        str.append(this.dataTypeContainer.getConceptElementUUID().stringValue()).append("-");
        if (getAccountChildFilter() != null) {
            str.append("(");
            str.append(getAccountChildFilter().getAccountCode());
            str.append("/");
            str.append(getAccountChildFilter().getAccountName());
            str.append(")");
        } else {
            str.append("null");
        }
        str.append("-[");
        if (dimensionKey != null) {
            for (int i = 0; i < dimensionKey.size(); i++) {
                UUID dimId = dimensionKey.get(i);
                str.append(dimId != null ? dimId.stringValue() : "null");
                if (i < dimensionKey.size() - 1) {
                    str.append(", ");
                }
            }
        }
        str.append("]-");
        // NO_ROW_VALUE is left out, so a key without a detail outline ends with "]-".
        str.append(detailOutlineIndex != NO_ROW_VALUE ? detailOutlineIndex : "");
        return str.toString();
    }
}
