/*
 * Supplies the field UUIDs of a reconciliation element to the shared drilldown restriction
 * conversion, taken from its receiver and supplier children.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1911;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

/**
 * Adds missing is-all-fields attributes to drilldown restriction elements
 */
class ReconciliationElementConverter extends AbstractReconciliationElementConverter {

    /**
     * Creates a new {@link ReconciliationElementConverter}
     */
    ReconciliationElementConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.ReconciliationElement");
    }

    @Override
    List<String> collectFieldUUIDs(LNElement inputElem) {
        // Receiver children's fieldUUID attributes come first, then supplier children's;
        // duplicates are kept, and the cube lookup collapses them into a set.
        List<String> fieldUUIDs = new ArrayList<>();
        List<LNElement> receiverChildXmlList = (List<LNElement>) (List) inputElem.getChildren("ReceiverChild");
        for(LNElement receiverChildXml: receiverChildXmlList) {
            fieldUUIDs.add(receiverChildXml.getAttribute("fieldUUID"));
        }
        List<LNElement> supplierChildXmlList = (List<LNElement>) (List) inputElem.getChildren("SupplierChild");
        for(LNElement supplierChildXml: supplierChildXmlList) {
            fieldUUIDs.add(supplierChildXml.getAttribute("fieldUUID"));
        }
        return fieldUUIDs;
    }
}
