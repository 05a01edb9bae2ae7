/*
 * Supplies the field UUIDs of a pair relationship reconciliation element to the shared drilldown
 * restriction conversion.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1911;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

/**
 * Adds missing is-all-fields attributes to drilldown restriction elements
 */
public class PairRelationshipReconciliationElementConverter extends AbstractReconciliationElementConverter {

    /**
     * Creates a new {@link PairRelationshipReconciliationElementConverter}
     */
    PairRelationshipReconciliationElementConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement");
    }

    @Override
    List<String> collectFieldUUIDs(LNElement inputElem) {
        // Reads the fieldUUID attribute of each FieldChild child in document order; an element
        // without FieldChild children gives an empty list.
        List<String> fieldUUIDs = new ArrayList<>();
        List<LNElement> fieldChildXmlList = (List<LNElement>) (List) inputElem.getChildren("FieldChild");
        for(LNElement fieldChildXml: fieldChildXmlList) {
            fieldUUIDs.add(fieldChildXml.getAttribute("fieldUUID"));
        }
        return fieldUUIDs;
    }
}
