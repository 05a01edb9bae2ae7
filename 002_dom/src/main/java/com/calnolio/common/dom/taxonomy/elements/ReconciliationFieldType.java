/*
 * Enumerates the three reconciliation field kinds. Each kind pairs two integer ID variations, one
 * for data nodes and one for nodes without data, with a handler that extracts the matching fields
 * from an element.
 */
package com.calnolio.common.dom.taxonomy.elements;

import java.util.List;

public enum ReconciliationFieldType {

    PAIR(2, -4, new PairRelationshipReconciliationElementHandler()),
    RECEIVER(1, -2, new ReconciliationElementHandler(true)),
    SUPPLIER(0, -3, new ReconciliationElementHandler(false));

    private final int idVariationDataNode;
    private final int idVariationNoDataNode;
    private final ReconciliationHandler handler;

    private ReconciliationFieldType(int idVariationDataNode, int idVariationNoDataNode, ReconciliationHandler handler) {
        this.idVariationDataNode = idVariationDataNode;
        this.idVariationNoDataNode = idVariationNoDataNode;
        this.handler = handler;
    }

    public int getIdVariationDataNode() {
        return idVariationDataNode;
    }

    public int getIdVariationNoDataNode() {
        return idVariationNoDataNode;
    }

    /**
     * Dispatches to the handler chosen for this constant: RECEIVER and SUPPLIER read one side of a
     * ReconciliationElement, and PAIR uses the pair-relationship handler.
     */
    public List<ConceptElement> getFields(AbstractReconciliationElement element) {
        return handler.getFields(element);
    }
}
