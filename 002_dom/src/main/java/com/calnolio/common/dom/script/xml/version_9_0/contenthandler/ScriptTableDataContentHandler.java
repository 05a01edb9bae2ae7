package com.calnolio.common.dom.script.xml.version_9_0.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.DataRowMetaData;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * A {@link ScriptContentHandler} to transform the table columns from
 * human-readable format in the legacy format to typed cells.
 */
public class ScriptTableDataContentHandler implements ScriptContentHandler {

	/**
	 * Holds the zero-or-more column index used to look up the cell type in the table meta-data.
	 */
	private static final String COLUMN_KEY = "column";

	@Override
	public boolean canHandleElementForNextVersion(LNElement originalElement) {
		return originalElement.getName().equals("Column") &&
				originalElement.getParent() != null &&
				originalElement.getParent().getName().equals("DataRow");
	}

	/**
	 * Assumes the layout TableMetaData beside the DataRow under a shared grandparent; another
	 * layout fails on the lookup.
	 */
	@Override
	public void copyAttributesToNextVersion(ScriptXMLTransformerContext context, LNElement originalElement,
			LNElement convertedElement) {
		// put column key
		convertedElement.setAttribute(COLUMN_KEY, originalElement.getValue(COLUMN_KEY));
		// retrieve column number
		int columnNumber = XMLUtil.getInteger(originalElement, COLUMN_KEY);
		// instantiate data row of parent table meta-data
		DataRowMetaData metaData = new DataRowMetaData(originalElement.getParent().getParent().getChild("TableMetaData"));
		// get value string
		String value = XMLUtil.getString(originalElement, "value");
		// create data object & convert value to XML
		convertedElement.addChild(metaData.getDataType(columnNumber).fromJavaObject(value).getXMLElement("DataValue", false));
	}

	@Override
	public boolean canHandleElementForPreviousVersion(LNElement convertedElement) {
		return convertedElement.getName().equals("Column") &&
				convertedElement.getParent() != null &&
				convertedElement.getParent().getName().equals("DataRow");
	}

	@Override
	public void copyAttributesToPreviousVersion(ScriptXMLTransformerContext context, LNElement convertedElement,
			LNElement originalElement) {
		// set column number
		originalElement.setAttribute(COLUMN_KEY, convertedElement.getValue(COLUMN_KEY));
		// get column number
		int columnNumber = XMLUtil.getInteger(convertedElement, COLUMN_KEY);
		// instantiate data row of parent table meta-data
		DataRowMetaData metaData = new DataRowMetaData(convertedElement.getParent().getParent().getChild("TableMetaData"));
		// get element
		LNElement dataValueElement = convertedElement.getChild("DataValue");
		// A missing DataValue child is exported as the column type's null value.
		if (dataValueElement != null) {
			// process data value element for data object
			originalElement.setAttribute("value", XMLUtil.toString(
					metaData.getDataType(columnNumber).fromXMLElement(dataValueElement).toString()));
		} else {
			// create new empty value
			originalElement.setAttribute("value", metaData.getDataType(columnNumber).nullValue().toString());
		}
	}
}
