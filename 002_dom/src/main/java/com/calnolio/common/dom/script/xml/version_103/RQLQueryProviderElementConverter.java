/*
 * Upgrades RQL query provider elements to the shared QueryProviderElement class and marks them
 * with providerMode RQL, which is how they stay distinguishable from SQL and MDX providers.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

public class RQLQueryProviderElementConverter extends AbstractScriptXMLElementConverter {
	public RQLQueryProviderElementConverter() {
		super("com.calnolio.common.dom.script.elements.providers.rql.RQLQueryProviderElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
		// JDBCQueryProviderElementConverter, which also lists QueryProviderElement, reads this
		// providerMode when downgrading and picks the RQL class name again from it.
		newElement.setAttribute("classname", "com.calnolio.common.dom.script.elements.providers.QueryProviderElement");
		newElement.setAttribute("providerMode", "RQL");
	}


	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext, LNElement newElement,
													  LNElement oldElement, ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
		oldElement.setAttribute("classname", "com.calnolio.common.dom.script.elements.providers.rql.RQLQueryProviderElement");
	}
}
