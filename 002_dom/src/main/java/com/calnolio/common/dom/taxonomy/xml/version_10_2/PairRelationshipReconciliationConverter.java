/*
 * Supplies the fields of a PairRelationshipReconciliationElement to the drilldown restriction
 * computation: the fieldUUID attribute of each FieldChild child, in document order.
 */
package com.calnolio.common.dom.taxonomy.xml.version_10_2;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

class PairRelationshipReconciliationConverter extends AbstractDrilldownRestrictionConverter {

    PairRelationshipReconciliationConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement");
    }

    @Override
    List<String> collectFieldUUIDs(final LNElement source) {
        final List<String> result = new ArrayList<>();
        // Duplicate field UUIDs are kept here; they collapse later once mapped into the set of
        // cubes.
        for (final LNElement fieldChild : (List<LNElement>) (List) source.getChildren("FieldChild")) {
            result.add(fieldChild.getAttribute("fieldUUID"));
        }
        return result;
    }
}
