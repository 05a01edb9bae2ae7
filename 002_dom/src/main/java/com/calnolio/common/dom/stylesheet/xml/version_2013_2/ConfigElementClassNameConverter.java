/*
 * Upgrades the border, color and font config elements by copying their attributes and then
 * rewriting their classname through StyleSheetClassConverterHelper. Downgrading is refused.
 */
package com.calnolio.common.dom.stylesheet.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLElementConverter;
import com.calnolio.common.dom.stylesheet.xml.StyleSheetXMLTransformerContext;

import ln.xml.LNElement;

class ConfigElementClassNameConverter extends AbstractStyleSheetXMLElementConverter {

	/**
	 * These are the three old class names, all in the flat resources package, and they match the
	 * three suffixes that StyleSheetClassConverterHelper rewrites.
	 */
	ConfigElementClassNameConverter() {
		super("com.calnolio.dom.stylesheet.elements.resources.BorderConfigElement",
				"com.calnolio.dom.stylesheet.elements.resources.ColorConfigElement",
				"com.calnolio.dom.stylesheet.elements.resources.FontConfigElement");
	}

	@Override
	protected void convertAttributesToNextVersion(final LNElement oldElement, final LNElement newElement, final StyleSheetXMLTransformerContext styleSheetXMLTransformerContext) {

		copyAttributes(oldElement, newElement);
		// This runs after copyAttributes, so newElement keeps the rewritten name. For example, a
		// name ending in resources.ColorConfigElement becomes one ending in
		// resources.color.ColorConfigElement.
		newElement.setAttribute("classname",
				StyleSheetClassConverterHelper.convertClassName((String) oldElement.getAttributes().get("classname")));
	}

	@Override
	protected void convertAttributesToPreviousVersion(final XMLElementConverterContext context, final LNElement newElement, final LNElement oldElement,
			final StyleSheetXMLTransformerContext styleSheetXMLTransformerContext) {

		// Conversion goes forward only, so any attempt to take a stylesheet back to an earlier
		// version fails here.
		throw new UnsupportedOperationException("styleSheets should never convert to previous version");
	}
}
