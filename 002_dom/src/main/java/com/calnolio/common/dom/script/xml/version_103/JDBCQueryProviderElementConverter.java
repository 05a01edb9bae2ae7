/*
 * Maps both JDBC and generic query providers to one upgraded class. Going forward, both are
 * renamed to QueryProviderElement and collected in the context under mdxElements. Going back, the
 * element's providerMode decides which old class name it receives.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

class JDBCQueryProviderElementConverter extends AbstractScriptXMLElementConverter {

	JDBCQueryProviderElementConverter() {
		super("com.calnolio.common.dom.script.elements.providers.JDBCQueryProviderElement",
				"com.calnolio.common.dom.script.elements.providers.QueryProviderElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement,
												  ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
		// Overwrites the class name copied just above, so an element already named
		// QueryProviderElement keeps that name.
		newElement.setAttribute("classname", "com.calnolio.common.dom.script.elements.providers.QueryProviderElement");

		// Collect the converted query provider elements in the context
		List<LNElement> queryProviderElements = context.getProperty("mdxElements");
		if (queryProviderElements == null) {
			queryProviderElements = new ArrayList<>();
		}
		queryProviderElements.add(newElement);
		// Stored after every add: the first time this registers the new list, and later it puts
		// back the same instance.
		context.setProperty("mdxElements", queryProviderElements);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext,
													  LNElement newElement, LNElement oldElement,
													  ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);

		String providerMode = XMLUtil.getString(newElement, "providerMode");
		// SQL and MDX both go back to the JDBC query provider, and RQL goes to the RQL query
		// provider. Any other mode throws, so downgrading never guesses a class.
		if (Util.equals(providerMode, "SQL") || Util.equals(providerMode, "MDX")) {
			oldElement.setAttribute("classname", "com.calnolio.common.dom.script.elements.providers.JDBCQueryProviderElement");
		} else if (Util.equals(providerMode, "RQL")) {
			oldElement.setAttribute("classname", "com.calnolio.common.dom.script.elements.providers.rql.RQLQueryProviderElement");
		} else {
			throw new IllegalStateException("snh! unhandled providerMode: " + providerMode);
		}
	}

}
