/*
 * Returns either the receiver-side or the supplier-side fields of a reconciliation element; which
 * side is fixed once at construction.
 */
package com.calnolio.common.dom.taxonomy.elements;

import java.util.List;

public class ReconciliationElementHandler implements ReconciliationHandler<ReconciliationElement> {
    
    private final boolean receiverSide;

    public ReconciliationElementHandler(boolean receiverSide) {
        this.receiverSide = receiverSide;
    }
    
    @Override
    public List<ConceptElement> getFields(ReconciliationElement node) {
        return receiverSide? node.getReceiverFields() : node.getSupplierFields();
    }
}
