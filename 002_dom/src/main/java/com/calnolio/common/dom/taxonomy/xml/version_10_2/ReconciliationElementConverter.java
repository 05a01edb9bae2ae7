/*
 * Supplies the fields of a ReconciliationElement to the drilldown restriction computation by
 * reading fieldUUID from every ReceiverChild and then from every SupplierChild.
 */
package com.calnolio.common.dom.taxonomy.xml.version_10_2;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

class ReconciliationElementConverter extends AbstractDrilldownRestrictionConverter {

    ReconciliationElementConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.ReconciliationElement");
    }

    @Override
    List<String> collectFieldUUIDs(final LNElement source) {
        final List<String> result = new ArrayList<>();
        for (final LNElement child : (List<LNElement>) (List) source.getChildren("ReceiverChild")) {
            result.add(child.getAttribute("fieldUUID"));
        }

        // Receiver and supplier fields both count, so the restriction keeps only dimensions shared
        // by every cube used on either side.
        for (final LNElement child : (List<LNElement>) (List) source.getChildren("SupplierChild")) {
            result.add(child.getAttribute("fieldUUID"));
        }
        return result;
    }
}
