/*
 * Converts elements by copying their attributes unchanged in both directions, with content
 * handling inherited from ContentHandlingElementConverter.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

public class DefaultNewDataElementConverter extends ContentHandlingElementConverter
{

	public DefaultNewDataElementConverter()
	{
		// Calls the superclass's no-argument constructor, so no element class name is passed here,
		// unlike the other converters.
		super();
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement old, LNElement _new, ScriptXMLTransformerContext context)
	{
		copyAttributes(old, _new);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement _new, LNElement old, ScriptXMLTransformerContext scriptContext)
	{
		copyAttributes(_new, old);
	}
}
