/*
 * Upgrades concept separator elements by copying every attribute of the source element onto the
 * target element. The one exception is classname, whose value is replaced with the
 * ConceptSeparatorElement class in the base.node package.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2013_2;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Map.Entry;

import ln.base_util.Util;
import ln.xml.LNElement;

public class ConceptSeparatorElementConverter extends AbstractTaxonomyXMLElementConverter {

	public ConceptSeparatorElementConverter() {
		super("com.calnolio.dom.taxonomy.elements.ConceptSeparatorElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement rootFromElement, LNElement rootToElement,
			TaxonomyXMLTransformerContext context) {
		for (Entry<String, String> entry : rootFromElement.getAttributes().entrySet()) {
			String attributeString = entry.getKey();
			// Keys are compared with Util.equals. Every other key, including unknown ones, passes
			// through with its value unchanged.
			if (Util.equals(attributeString, "classname")) {
				rootToElement.setAttribute(attributeString, "com.calnolio.dom.base.node.ConceptSeparatorElement");
			} else {
				rootToElement.setAttribute(attributeString, entry.getValue());
			}
		}
	}

}
