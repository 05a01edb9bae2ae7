/*
 * Upgrades rule root and rule folder elements to 9.0. It copies their attributes, then drops child
 * DOMNode entries that are RuleElements without any ruleElementEntry children.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Arrays;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class RuleElementConverter extends AbstractTaxonomyXMLElementConverter {

	public RuleElementConverter() {
		// null is passed as the class name because getHandledClassNames is overridden to name both
		// rule classes.
		super(null);
	}

	@Override
	public Iterable<String> getHandledClassNames() {
		return Arrays.asList("com.calnolio.dom.taxonomy.elements.RuleRootElement",
				"com.calnolio.dom.taxonomy.elements.RuleFolderElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement,
			TaxonomyXMLTransformerContext context) {
		copyAttributes(fromElement, toElement);
		@SuppressWarnings("unchecked")
		List<LNElement> domNodeElements = (List<LNElement>) toElement.getChildren("DOMNode");
		for (LNElement domNodeElement : domNodeElements) {
			// Children with any other classname stay, and so do RuleElements that have at least
			// one ruleElementEntry.
			if (XMLUtil.getString(domNodeElement, "classname").equals("com.calnolio.dom.taxonomy.elements.RuleElement") && domNodeElement.getChildren("ruleElementEntry").isEmpty()) {
				toElement.removeChild(domNodeElement);
			}
		}
	}
}
