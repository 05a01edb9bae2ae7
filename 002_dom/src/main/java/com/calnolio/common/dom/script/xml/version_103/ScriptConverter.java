package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.List;
import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converter of the script root. In 103 the JDBC query providers became query providers with a
 * mode; once all elements of the script are converted, each gets the mode its connection
 * calls for: MDX for an OLAP connection, SQL for every other.
 */
class ScriptConverter extends AbstractScriptXMLElementConverter {

	/**
	 * Compared exactly with a connection's "classname" attribute; any other class gives the SQL
	 * mode.
	 */
	private static final String OLAP_CONNECTION = "com.calnolio.common.dom.script.elements.connections.OLAPConnectionElement";

	ScriptConverter() {
		super("com.calnolio.common.dom.script.elements.Script");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement newElement, LNElement oldElement,
	        ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
	}

	/**
	 * The children of the root are converted before it, so all query providers and connections
	 * are known here (collected by their converters).
	 */
	@Override
	public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> children, ScriptXMLTransformerContext context) {
		List<LNElement> queryProviders = context.getProperty("mdxElements");
		Map<String, LNElement> connections = context.getProperty("jdbcConnectionElements");
		if (queryProviders != null) {
			for (LNElement queryProvider : queryProviders) {
				// A provider that already has a mode keeps it.
				if (XMLUtil.containsAttribute(queryProvider, "providerMode")) {
					continue;
				}
				// No collected connections, a provider without "connectionElementID" or an unknown
				// ID all end up as SQL.
				LNElement connection = connections == null ? null : connections.get(XMLUtil.getStringOrNull(queryProvider, "connectionElementID"));
				boolean olap = connection != null && OLAP_CONNECTION.equals(XMLUtil.getString(connection, "classname"));
				queryProvider.setAttribute("providerMode", olap ? "MDX" : "SQL");
			}
		}
		// The children come back unchanged; only the collected query provider elements are changed
		// in place.
		return children;
	}
}
