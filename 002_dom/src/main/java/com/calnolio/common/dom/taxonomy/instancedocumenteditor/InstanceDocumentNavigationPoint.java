/*
 * Navigation point that records another document's UUID, a currency UUID and a document ID, in
 * addition to the element UUID and UI context handed to DOMNavigationPoint. All three are fixed at
 * construction and exposed read-only.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.other.UUID;

public class InstanceDocumentNavigationPoint extends DOMNavigationPoint {

    /**
     * The fixed serial ID keeps serialized navigation points readable across compatible class
     * changes.
     */
    private static final long serialVersionUID = -1390397652397311847L;
    private final UUID otherDocumentUUID;
    private final UUID currencyUUID;
    private final String documentID;

    public InstanceDocumentNavigationPoint(UUID elementUUID, UUID otherDocumentUUID, UUID currencyUUID,
                                           String documentID, UIContext uiContext) {
        super(elementUUID, uiContext);
        this.otherDocumentUUID = otherDocumentUUID;
        this.currencyUUID = currencyUUID;
        this.documentID = documentID;
    }

    public UUID getOtherDocumentUUID() {
        return otherDocumentUUID;
    }

    public UUID getCurrencyUUID() {
        return currencyUUID;
    }

    public String getDocumentID() {
        return documentID;
    }
}
