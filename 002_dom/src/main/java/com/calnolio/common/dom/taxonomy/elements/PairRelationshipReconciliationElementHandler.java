/*
 * Lets generic reconciliation code fetch a pair reconciliation element's fields by delegating to
 * its getPairFields list.
 */
package com.calnolio.common.dom.taxonomy.elements;

import java.util.List;

/**
 * A handler for the {@link PairRelationshipReconciliationElement}.
 */
public class PairRelationshipReconciliationElementHandler implements ReconciliationHandler<PairRelationshipReconciliationElement> {

    @Override
    public List<ConceptElement> getFields(PairRelationshipReconciliationElement element) {
        return element.getPairFields();
    }

}
