/*
 * Upgrades dimension elements to 9.0. The one dimension whose elementID matches the partner UUID
 * from the context has its classname rewritten to PartnerDimensionNode. All other dimensions are
 * copied unchanged.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Map.Entry;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DimensionConverter extends AbstractTaxonomyXMLElementConverter {

	public DimensionConverter() {
		super("com.calnolio.dom.taxonomy.elements.DimensionElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement rootFromElement, LNElement rootToElement,
			TaxonomyXMLTransformerContext context) {
		String elementID = XMLUtil.getString(rootFromElement, "elementID");
		// The partner dimension keeps all its other attributes, including elementID, so only its
		// class changes and references by ID still match.
		if (Util.equals(elementID, context.getPartnerDimensionUUID())) {
			for (Entry<String, String> entry : rootFromElement.getAttributes().entrySet()) {
				String attributeString = entry.getKey();
				if (Util.equals(attributeString, "classname")) {
					rootToElement.setAttribute(attributeString,
							"com.calnolio.dom.taxonomy.elements.PartnerDimensionNode");
				} else {
					rootToElement.setAttribute(attributeString, entry.getValue());
				}
			}
		} else {
			copyAttributes(rootFromElement, rootToElement);
		}
	}
}
