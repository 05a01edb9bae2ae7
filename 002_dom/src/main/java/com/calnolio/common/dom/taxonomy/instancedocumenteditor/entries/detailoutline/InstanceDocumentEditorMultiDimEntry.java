/*
 * Pairs a list of dimension member IDs with one wrapped value entry, so that a value can be
 * addressed by its position across several dimensions. Most methods forward straight to the
 * wrapped entry and pass the manager and taxonomy element through unchanged. validate, isEmpty and
 * getValueEntry allow a missing entry. The display, calculation, debit/credit and cell format
 * methods need an entry to be set first. Equality and hashing combine the key list with the entry.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.io.Serializable;
import java.util.List;

import ln.base_data.other.UUID;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * The class wraps a value entry in an array of possible several elementElementIDs.
 */
public class InstanceDocumentEditorMultiDimEntry<T, S, R> implements Serializable{

    private static final long serialVersionUID = -8567207140875817050L;

    /**
     * Holds one UUID per dimension, in position order; the list is stored as passed in, and its
     * elements may be null until every dimension is chosen.
     */
    private List<UUID> dimensionKey;

    private InstanceDocumentValueEntry<T, S, R> valueEntry;

    public InstanceDocumentEditorMultiDimEntry(List<UUID> dimensionKey,
                                               InstanceDocumentValueEntry<T, S, R> valueEntry) {
        this.dimensionKey = dimensionKey;
        this.valueEntry = valueEntry;
    }

    public String validate() {
        // Returns null when no entry is wrapped; otherwise it returns the entry's own validation
        // result.
        return valueEntry == null ? null : valueEntry.validate();
    }

    public List<UUID> getDimensionKey() {
        return dimensionKey;
    }

    @Nullable
    public InstanceDocumentValueEntry<T, S, R> getValueEntry() {
        return valueEntry;
    }

    /**
     * @param valueEntry the wrapped value entry
     */
    public void setValueEntry(InstanceDocumentValueEntry<T, S, R> valueEntry) {
        this.valueEntry = valueEntry;
    }

    /**
     * Getter for elementElementID property at given index
     *
     * @return elementID
     */
    public UUID getDimensionElementElementID(int index) {
        // The index runs from 0 to size minus one; an index outside that range makes List.get
        // throw.
        return dimensionKey.get(index);
    }

    /**
     * @return true if there are no null UUID's
     */
    public boolean isDimensionElementElementArrayFilled() {
        // Checks every position in turn. An empty list yields true, and a list such as [a, null]
        // yields false.
        for (UUID id : dimensionKey) {
            if (id == null) {
                return false;
            }
        }
        return true;
    }


    public void setDimensionKey(List<UUID> dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public boolean isEmpty() {
        // A missing entry counts as empty, the same as an entry that reports itself empty, so
        // callers can treat both cases alike.
        return (valueEntry == null || valueEntry.isEmpty());
    }

    public T getDisplayValue(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
        // This and each forwarding method below dereference valueEntry directly, so one must be
        // set before they are called.
        return valueEntry.getDisplayValue(manager, valueEntryElement);
    }

    public R getDisplayValueForExplorerColumn(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
        return valueEntry.getDisplayValueForExplorerColumn(manager, valueEntryElement);
    }

    /**
     * Sets a new display value on the wrapped value entry
     *
     * @param displayValue      the new display value
     * @param valueEntryElement the valueEntryElement of the value entry
     * @return true if the calculationValue has changed
     */
    public boolean setDisplayValue(T displayValue, ValueEntryElement valueEntryElement) {
        return valueEntry.setDisplayValue(displayValue, valueEntryElement);
    }

    public T getCalculationValue(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
        return valueEntry.getCalculationValue(manager, valueEntryElement);
    }

    public boolean setCalculationValue(T amount) {
        return valueEntry.setCalculationValue(amount);
    }


    public String getDebitCredit(InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
        return valueEntry.getDebitCredit(manager, valueEntryElement);
    }

    public boolean setDebitCredit(String value, InstanceDocumentValueManager manager, ValueEntryElement valueEntryElement) {
        return valueEntry.setDebitCredit(value, manager, valueEntryElement);
    }

    public List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager manager, ConceptElement conceptElement) {
        assert valueEntry != null;
        // The assert only acts when assertions are enabled; the call passes false as the entry's
        // third argument.
        return valueEntry.getCellFormatList(manager, conceptElement, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstanceDocumentEditorMultiDimEntry that = (InstanceDocumentEditorMultiDimEntry) o;
        // Two wrappers are equal only when their key lists match and their entries are equal or
        // both null.
        if (!Util.equals(dimensionKey, that.dimensionKey)) return false;
        if (valueEntry != null ? !valueEntry.equals(that.valueEntry) : that.valueEntry != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by mixing the key list hash and the entry hash with the factor 31, with
        // null contributing 0, so equal wrappers hash alike.
        int result = dimensionKey != null ? dimensionKey.hashCode() : 0;
        result = 31 * result + (valueEntry != null ? valueEntry.hashCode() : 0);
        return result;
    }
}
