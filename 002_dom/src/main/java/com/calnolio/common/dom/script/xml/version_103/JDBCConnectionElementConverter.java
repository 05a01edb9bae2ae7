/*
 * Upgrades JDBC and OLAP connection elements by copying their attributes and indexing each
 * converted element by its elementID in a map stored in the context under jdbcConnectionElements.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.HashMap;
import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class JDBCConnectionElementConverter extends AbstractScriptXMLElementConverter {

	public JDBCConnectionElementConverter() {
		super("com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement",
				"com.calnolio.common.dom.script.elements.connections.OLAPConnectionElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement,
												  ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);

		Map<String, LNElement> connectionElements = context.getProperty("jdbcConnectionElements");
		if (connectionElements == null) {
			connectionElements = new HashMap<>();
		}

		// Keyed by elementID, so a second connection with the same ID replaces the first in the
		// map and only the last one converted is kept.
		connectionElements.put(XMLUtil.getString(newElement, "elementID"), newElement);

		// Storing the map every time is what registers it when it was just created; for an
		// existing map it puts back the same instance.
		context.setProperty("jdbcConnectionElements", connectionElements);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext,
													  LNElement newElement, LNElement oldElement,
													  ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
	}

}
