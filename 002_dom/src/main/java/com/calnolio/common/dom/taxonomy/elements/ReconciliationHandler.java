/*
 * Extracts the concept fields that a reconciliation element of type T contributes.
 */
package com.calnolio.common.dom.taxonomy.elements;

import java.util.List;

public interface ReconciliationHandler<T extends AbstractReconciliationElement> {

    List<ConceptElement> getFields(T node);
}
