/*
 * Base for converters that give reconciliation-style elements a DrilldownRestrictionList when the
 * source has none. Subclasses supply the field UUIDs an element references, and each field is
 * mapped to its cube. The dimensions of all those cubes are intersected, and the currency and
 * partner dimensions are removed. One DrilldownRestriction is written per remaining dimension. The
 * per-element values are kept in fields of the converter instance between
 * convertElementToNextVersion and getAdditionalContentForNextVersion.
 */
package com.calnolio.common.dom.taxonomy.xml.version_10_2;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.CubesFieldsDimensionsCache;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.xml.LNElement;

abstract class AbstractDrilldownRestrictionConverter extends AbstractTaxonomyXMLElementConverter {

    /**
     * Both fields are overwritten at the start of each element's conversion, so they always
     * describe the most recently started element and one instance handles elements one at a time.
     */
    private List<String> fieldUUIDs = new ArrayList<>();
    private boolean needsDrilldownRestrictionList;

    AbstractDrilldownRestrictionConverter(final String ... fqxmlElementName) {
        super(fqxmlElementName);
    }

    @Override
    public LNElement convertElementToNextVersion(final LNElement source, final TaxonomyXMLTransformerContext context, final LNElement target) {
        fieldUUIDs = collectFieldUUIDs(source);
        // A source that already has a DrilldownRestrictionList gets no second one, and
        // getAdditionalContentForNextVersion then returns an empty list.
        needsDrilldownRestrictionList = source.getChild("DrilldownRestrictionList") == null;
        return super.convertElementToNextVersion(source, context, target);
    }

    abstract List<String> collectFieldUUIDs(final LNElement source);

    @Override
    protected void convertAttributesToNextVersion(final LNElement source, final LNElement target, final TaxonomyXMLTransformerContext context) {
        copyAttributes(source, target);
    }

    @Override
    protected List<LNElement> getAdditionalContentForNextVersion(final TaxonomyXMLTransformerContext context) {
        if (needsDrilldownRestrictionList) {
            return Collections.singletonList(createDrilldownRestrictionList(context));
        }
        return Collections.emptyList();
    }

    private LNElement createDrilldownRestrictionList(final TaxonomyXMLTransformerContext context) {
        final LNElement result = new LNElement("DrilldownRestrictionList");
        for (final String dimensionElementUUID : computeDrilldownDimensionUUIDs(fieldUUIDs, context)) {
            final LNElement resultChild = new LNElement("DrilldownRestriction");
            resultChild.setAttribute("dimensionElement", dimensionElementUUID);
            result.addChild(resultChild);
        }
        return result;
    }

    /**
     * Example: fields lying in cube A with dimensions {d1,d2,cur} and cube B with {d2,d3,cur} give
     * {d2} after the intersection and removal of the currency dimension cur. With no fields the
     * cube set is empty, so the list element is written with no children.
     */
    private Set<String> computeDrilldownDimensionUUIDs(final List<String> fieldUUIDs, final TaxonomyXMLTransformerContext context) {
        final CubesFieldsDimensionsCache cache = (CubesFieldsDimensionsCache) context.getProperty("cubesFieldsDimensions");
        final Set<String> cubeUUIDs = new HashSet<>();
        for (final String fieldUUID : fieldUUIDs) {
            final String cubeUUID = cache.getCubeUUIDFor(fieldUUID);
            assert cubeUUID != null : "fields of an reconciliation element must always be within a cube";
            cubeUUIDs.add(cubeUUID);
        }
        final Set<String> result = new HashSet<>();
        boolean isFirst = true;
        // The first cube seeds the set and later cubes can only shrink it. Repeated cube UUIDs
        // already collapsed in the HashSet, and the order of the written restrictions is
        // unspecified.
        for (final String cubeUUID : cubeUUIDs) {
            if (isFirst) {
                result.addAll(cache.getDimensionUUIDsFor(cubeUUID));
                isFirst = false;
            } else {
                result.retainAll(cache.getDimensionUUIDsFor(cubeUUID));
            }
        }

        result.remove(cache.getCurrencyDimensionUUID());
        result.remove(cache.getPartnerDimensionUUID());
        return result;
    }
}
