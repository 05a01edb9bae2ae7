/*
 * Identifies one reconciliation chat by its reconciliation element, currency, document ID, set of
 * reporting units and set of per-unit view keys. Equality and hash code cover all five, and the
 * sets are compared regardless of order, so equal keys work interchangeably in hash-based
 * collections. Both sets are copied into private HashSets at construction and exposed only as
 * unmodifiable views, which keeps the hash code stable once the instance is stored.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class ReconciliationChatKeyContainer implements Serializable {

    private final Set<Long> reportingUnitOIDs = new HashSet<>();
    @NotNull
    private final UUID reconciliationElementUUID;
    @NotNull
    private final UUID currencyUUID;
    @NotNull
    private final Name docID;
    private final Set<ViewKeyContainer> viewKeyContainers = new HashSet<>();

    public ReconciliationChatKeyContainer(@NotNull final UUID reconciliationElementUUID, @NotNull final Set<Long> reportingUnitOIDs,
                                          @NotNull final UUID currencyUUID, @NotNull final Name docID,
                                          @NotNull final Set<ViewKeyContainer> viewKeyContainers) {

        // Copying decouples the key from later changes to the caller's sets. A null set makes
        // addAll throw NullPointerException.
        this.viewKeyContainers.addAll(viewKeyContainers);
        this.reportingUnitOIDs.addAll(reportingUnitOIDs);
        this.reconciliationElementUUID = reconciliationElementUUID;
        this.currencyUUID = currencyUUID;
        this.docID = docID;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReconciliationChatKeyContainer that = (ReconciliationChatKeyContainer) o;
        // Any difference in either set, even one extra reporting unit, makes two keys unequal.
        return reportingUnitOIDs.equals(that.reportingUnitOIDs) && reconciliationElementUUID.equals(that.reconciliationElementUUID) &&
                currencyUUID.equals(that.currencyUUID) && docID.equals(that.docID) && viewKeyContainers.equals(that.viewKeyContainers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reportingUnitOIDs, reconciliationElementUUID, currencyUUID, docID, viewKeyContainers);
    }

    @NotNull
    public Set<Long> getReportingUnitOIDs() {
        // This read-only view over the internal set stops callers from changing a key's identity.
        return Collections.unmodifiableSet(reportingUnitOIDs);
    }

    @NotNull
    public UUID getReconciliationElementUUID() {
        return reconciliationElementUUID;
    }

    @NotNull
    public UUID getCurrencyUUID() {
        return currencyUUID;
    }

    @NotNull
    public Name getDocID() {
        return docID;
    }

    @NotNull
    public Set<ViewKeyContainer> getViewKeyContainers() {
        return Collections.unmodifiableSet(viewKeyContainers);
    }


    /**
     * Pairs a reconciliation field type with one reporting unit; equal pairs collapse to a single
     * entry in the outer key's set.
     */
    public static class ViewKeyContainer implements Serializable {

        private final ReconciliationFieldType fieldType;
        private final long reportingUnitOID;

        public ViewKeyContainer(@NotNull final ReconciliationFieldType fieldType, final long reportingUnitOID) {
            this.fieldType = fieldType;
            this.reportingUnitOID = reportingUnitOID;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ViewKeyContainer that = (ViewKeyContainer) o;
            // The field type is compared by reference, and the unit OID as a primitive long.
            return reportingUnitOID == that.reportingUnitOID && fieldType == that.fieldType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(fieldType, reportingUnitOID);
        }

        public ReconciliationFieldType getFieldType() {
            return fieldType;
        }

        public long getReportingUnitOID() {
            return reportingUnitOID;
        }
    }
}
