/*
 * Copies each attribute of a script XML element between versions unchanged, except the row format,
 * which is swapped between the legacy "rowFormat" name and the numeric "rowFormatID" through
 * LegacyRowFormat. getHandledClassNames throws, so this converter names no element classes; it is
 * handed to the transformer's constructor as the default converter.
 */
package com.calnolio.common.dom.script.xml.version_9_1;

import com.calnolio.common.dom.base.xml.LegacyRowFormat;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Map;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * <p>Helper class that handles the conversion of attributes that is needed by (almost) any transformer</p>
 */
public class DefaultElementConverter extends AbstractScriptXMLElementConverter {

	/**
	 * <p>Constructor</p>
	 */
	public DefaultElementConverter() {
	}

	/**
	 * {@inheritDoc}
	 */
	public Iterable<String> getHandledClassNames() {
		// Throwing here means this converter offers no class names to be registered under.
		throw new UnsupportedOperationException("use as DefaultConverter only");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void convertAttributesToNextVersion(LNElement node, LNElement converted, ScriptXMLTransformerContext context) {

		for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {

			// On upgrade the legacy name is mapped to an ID and written under "rowFormatID"; the
			// "rowFormat" key itself is not copied.
			if (Util.equals(entry.getKey(), "rowFormat")) {

				// legacy to current attribute value conversion
				converted.setAttribute("rowFormatID", XMLUtil.toString(LegacyRowFormat.getRowFormatID(entry.getValue())));

			} else {
				converted.setAttribute(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement node, LNElement converted, ScriptXMLTransformerContext ctx) {
		
		for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {

			// On downgrade the value must be a decimal integer, since Integer.parseInt throws
			// NumberFormatException otherwise; the "rowFormatID" key itself is not copied.
			if (Util.equals(entry.getKey(), "rowFormatID")) {

				// current to legacy attribute value conversion
				int id = Integer.parseInt(entry.getValue());				

				// rfPresent records whether the ID maps to a known legacy name; if
				// getRowFormatName returns null, the row format folder name is written instead.
				boolean rfPresent = false;
				
				String rfName = LegacyRowFormat.getRowFormatName(id);
				if (rfName != null) {
					rfPresent = true;
					converted.setAttribute("rowFormat", XMLUtil.toString(rfName));
				} 
				
				try {
					
					// Any UnsupportedOperationException from getRowFormatFolderName is rethrown as
					// the same object through passThroughException.
					if (!rfPresent) {
						converted.setAttribute("rowFormat", LegacyRowFormat.getRowFormatFolderName());
					}
					
				} catch (UnsupportedOperationException uoe) {
					throw passThroughException(uoe);						
				}

			} else {
				converted.setAttribute(entry.getKey(), entry.getValue());
			}
		}
		
	}
	
	@SuppressWarnings("all")
	private static UnsupportedOperationException passThroughException(UnsupportedOperationException uoe) {
		return uoe;
	}
}
