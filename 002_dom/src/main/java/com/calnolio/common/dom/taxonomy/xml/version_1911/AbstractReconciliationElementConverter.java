/*
 * Converts reconciliation elements by filling in drilldown restrictions. Before the standard
 * conversion of an element, the subclass collects the UUIDs of the fields it refers to. Content
 * conversion then marks each restriction lacking isAllFields as true and, if none had the
 * attribute, appends an isAllFields=false restriction for every other dimension of the cubes
 * holding those fields, except currency and partner.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1911;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.CubesFieldsDimensionsCache;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Adds missing is-all-fields attributes to drilldown restriction elements
 */
abstract class AbstractReconciliationElementConverter extends AbstractTaxonomyXMLElementConverter {

    /**
     * Field UUIDs of the element being converted; replaced on every convertElementToNextVersion
     * call and read during content conversion, so one instance handles one element at a time.
     */
    private List<String> fieldUUIDs = new ArrayList<>();

    /**
     * Creates a new {@link AbstractReconciliationElementConverter}
     *
     * @param supportedElementClassNames The class names of the elements supported by this converter
     */
    AbstractReconciliationElementConverter(String... supportedElementClassNames) {
        super(supportedElementClassNames);
    }

    @Override
    public LNElement convertElementToNextVersion(LNElement inputElem, TaxonomyXMLTransformerContext context, LNElement outputElem) {
        // Collected before delegating so content conversion reads this element's fields rather
        // than the previous element's.
        fieldUUIDs = collectFieldUUIDs(inputElem);
        return super.convertElementToNextVersion(inputElem, context, outputElem);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement inputElem, LNElement outputElem, TaxonomyXMLTransformerContext context) {
        copyAttributes(inputElem, outputElem);
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement inputElement, TaxonomyXMLTransformerContext context) {
        LNElement outputElement = super.convertContentToNextVersion(inputElement, context);

        if (outputElement.getName().equals("DrilldownRestrictionList")) {
            List<LNElement> drilldownRestrictionXmlList = (List<LNElement>) (List) outputElement.getChildren("DrilldownRestriction");

            List<String> dimensionElems = new ArrayList<>();
            // One restriction that already has isAllFields turns adding off, yet the loop still
            // marks the others true.
            boolean modifyNeeded = true;
            for (LNElement drilldownRestrictionXml: drilldownRestrictionXmlList) {

                String isAllFieldsAttr = drilldownRestrictionXml.getAttribute("isAllFields");
                if (isAllFieldsAttr == null) {
                    drilldownRestrictionXml.setAttribute("isAllFields", XMLUtil.toString(true));
                    dimensionElems.add(drilldownRestrictionXml.getAttribute("dimensionElement"));
                } else {
                    modifyNeeded = false;
                }
            }
            if (modifyNeeded) {
                // Example: the fields lie in one cube with dimensions D1, D2, currency and
                // partner, and a D1 restriction lacked isAllFields; D1 is marked true and a D2
                // restriction is added with isAllFields false.
                Set<String> drilldownDimensionUUIDList = getDrilldownDimensionUUIDs(fieldUUIDs, context);
                drilldownDimensionUUIDList.removeAll(dimensionElems);
                for (String dimensionElemUUID: drilldownDimensionUUIDList) {
                    LNElement drilldownRestrictionXml = new LNElement("DrilldownRestriction");
                    outputElement.addChild(drilldownRestrictionXml);
                    drilldownRestrictionXml.setAttribute("isAllFields", XMLUtil.toString(false));
                    drilldownRestrictionXml.setAttribute("dimensionElement", dimensionElemUUID);
                }
            }
        }
        return outputElement;
    }

    abstract List<String> collectFieldUUIDs(LNElement inputElem);

    private Set<String> getDrilldownDimensionUUIDs(List<String> fieldUUIDs, TaxonomyXMLTransformerContext context) {

        // The context property cubesFieldsDimensions must hold a CubesFieldsDimensionsCache.
        CubesFieldsDimensionsCache cache = (CubesFieldsDimensionsCache) context.getProperty("cubesFieldsDimensions");
        // Fields sharing a cube collapse in this set, so each cube's dimensions are added once; an
        // empty field list yields no dimensions.
        Set<String> cubeUUIDs = new HashSet<>();
        for (String fieldUUID: fieldUUIDs) {
            String cubeUUID = cache.getCubeUUIDFor(fieldUUID);
            assert cubeUUID != null : "fields of an reconciliation element must always be within a cube";
            cubeUUIDs.add(cubeUUID);
        }
        Set<String> dimensionUUIDs = new HashSet<>();
        for (String cubeUUID:cubeUUIDs) {
            dimensionUUIDs.addAll(cache.getDimensionUUIDsFor(cubeUUID));
        }
        // Currency and partner dimensions never get a generated restriction.
        dimensionUUIDs.remove(cache.getCurrencyDimensionUUID());
        dimensionUUIDs.remove(cache.getPartnerDimensionUUID());

        return dimensionUUIDs;
    }
}
