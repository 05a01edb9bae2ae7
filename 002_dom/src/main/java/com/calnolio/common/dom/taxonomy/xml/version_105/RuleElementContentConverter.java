/*
 * Rebuilds RuleElement content as a fresh element tree, copying each element's name, attributes
 * and child elements recursively. It drops every dimensionMapEntry whose dimensionElementElementID
 * is in the context's set of formula dimension element element UUIDs. The rule's own attributes
 * are copied unchanged.
 */
package com.calnolio.common.dom.taxonomy.xml.version_105;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.List;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

class RuleElementContentConverter extends AbstractTaxonomyXMLElementConverter {

    RuleElementContentConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.RuleElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement source, LNElement target, TaxonomyXMLTransformerContext taxonomyXmlTransformerContext) {
        copyAttributes(source, target);
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement source, TaxonomyXMLTransformerContext taxonomyXmlTransformerContext) {
        String xmlElementName = source.getName();
        //create new element
        LNElement converted = new LNElement(xmlElementName);
        copyAttributes(source, converted);

        // Each child is converted through this same method. A null result means the child was
        // dropped, so it is simply not added to the rebuilt parent.
        for (LNElement sourceChild : (List<LNElement>) (List) source.getChildren()) {
            LNElement convertedChild = convertContentToNextVersion(sourceChild, taxonomyXmlTransformerContext);
            if (convertedChild != null)
                converted.addChild(convertedChild);
        }

        // check for the formula dimension element element to remove dimension map entries
        if (xmlElementName.equals("dimensionMapEntry")) {
            // A matching entry returns null to its caller, which discards the whole subtree built
            // above for that entry.
            UUID dimElemElemUUID = XMLUtil.getUUIDOrNull(source, "dimensionElementElementID");
            if (taxonomyXmlTransformerContext.getFormulaDimensionElementElementUUIDs().contains(dimElemElemUUID))
                return null;

        }
        return converted;
    }
}
