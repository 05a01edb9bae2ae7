/*
 * Converts DataColumn elements in both directions. Toward the next version, it turns the legacy
 * dataType string attribute into a DataType child, using UNKNOWN when the attribute is absent, and
 * copies columnName and isPrimaryKey, the latter only when it is present. Toward the previous
 * version, it rebuilds the dataType string from the DataType child and copies both attributes back
 * without checking that they exist.
 */
package com.calnolio.common.dom.script.xml.version_9_0.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.DataTypes;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DataColumnContentHandler implements ScriptContentHandler {

	private static final String COLUMN_NAME_KEY = "columnName";

	private static final String PRIMARY_KEY_KEY = "isPrimaryKey";

	@Override
	public boolean canHandleElementForNextVersion(LNElement originalElement) {
		return originalElement.getName().equals("DataColumn");
	}

	/**
	 * Because a missing dataType falls back to DataTypes.UNKNOWN, every converted column gets a
	 * DataType child, which copyAttributesToPreviousVersion then parses without a null check.
	 */
	@Override
	public void copyAttributesToNextVersion(ScriptXMLTransformerContext context, LNElement originalElement,
			LNElement convertedElement) {
		// retrieve data type from legacy XML
		DataType dataType = XMLUtil.containsAttribute(originalElement, "dataType")
				? DataTypes.fromString(XMLUtil.getString(originalElement, "dataType"))
				: DataTypes.UNKNOWN;
		// convert data type
		convertedElement.addChild(dataType.getXMLElement("DataType"));
		// copy column name into attribute
		convertedElement.setAttribute(COLUMN_NAME_KEY, originalElement.getValue(COLUMN_NAME_KEY));
		// check if primary key attribute should be copied
		if (XMLUtil.containsAttribute(originalElement, PRIMARY_KEY_KEY)) {
			// copy isPrimaryKey from original element
			convertedElement.setAttribute(PRIMARY_KEY_KEY, originalElement.getValue(PRIMARY_KEY_KEY));
		}
	}

	@Override
	public boolean canHandleElementForPreviousVersion(LNElement convertedElement) {
		return convertedElement.getName().equals("DataColumn");
	}

	/**
	 * Expects the DataType child that copyAttributesToNextVersion always adds; the data type is
	 * written back as its toString form.
	 */
	@Override
	public void copyAttributesToPreviousVersion(ScriptXMLTransformerContext context, LNElement convertedElement,
			LNElement originalElement) {
		// copy data type
		originalElement.setAttribute("dataType",
				XMLUtil.toString(DataType.createDataTypeFrom(convertedElement.getChild("DataType")).toString()));
		// copy column name
		originalElement.setAttribute(COLUMN_NAME_KEY,
				convertedElement.getValue(COLUMN_NAME_KEY));
		// copy primary key
		originalElement.setAttribute(PRIMARY_KEY_KEY,
				convertedElement.getValue(PRIMARY_KEY_KEY));
	}
}
