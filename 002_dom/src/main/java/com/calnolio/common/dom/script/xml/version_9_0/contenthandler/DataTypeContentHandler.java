package com.calnolio.common.dom.script.xml.version_9_0.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.Data;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.DataTypes;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Handles elements whose data types move between string attributes and typed child elements; the
 * matching tests are repeated in both directions so the conversion round-trips.
 */
public final class DataTypeContentHandler implements ScriptContentHandler {

	private static final String FIXED_VALUE_KEY = "fixedValue";

	@Override
	public boolean canHandleElementForNextVersion(LNElement originalElement) {
		return isTargetColumnContainer(originalElement) || hasInputOutputColumns(originalElement)
				|| isFieldRow(originalElement);
	}

	@Override
	public void copyAttributesToNextVersion(ScriptXMLTransformerContext context, LNElement originalElement,
			LNElement convertedElement) {
		// copy all attributes
		DefaultContentHandler.copyAllAttributes(originalElement, convertedElement);
		// check for target column container element
		if (isTargetColumnContainer(originalElement) || isFieldRow(originalElement)) {
			// convert legacy data type attribute to data type element
			checkLegacyImportDataType(originalElement, "dataType", convertedElement, "DataType");
		} else if (hasInputOutputColumns(originalElement)) {
			// copy and convert fixed value attribute
			copyFixedValue(originalElement, convertedElement);
		}
	}

	@Override
	public boolean canHandleElementForPreviousVersion(LNElement convertedElement) {
		return isTargetColumnContainer(convertedElement) || hasInputOutputColumns(convertedElement)
				|| isFieldRow(convertedElement);
	}

	@Override
	public void copyAttributesToPreviousVersion(ScriptXMLTransformerContext context, LNElement convertedElement,
			LNElement originalElement) {
		// copy all attributes
		DefaultContentHandler.copyAllAttributes(convertedElement, originalElement);
		// check for target column container element
		if (isTargetColumnContainer(convertedElement) || isFieldRow(convertedElement)) {
			// set data type back to legacy attribute value
			checkLegacyExportDataType(convertedElement, "DataType", originalElement, "dataType");
		} else if (hasInputOutputColumns(convertedElement)) {
			// copy and convert fixed value attribute
			exportFixedValue(convertedElement, originalElement);
		}
	}

	/**
	 * A missing attribute adds no child element, so export later skips it as well.
	 */
	protected final void checkLegacyImportDataType(LNElement originalElement, String dataTypeAttributeID,
			LNElement convertedElement, String dataTypeElementID) {
		// check whether attribute exists
		if (XMLUtil.containsAttribute(originalElement, dataTypeAttributeID)) {
			// get attribute value as string
			String dataTypeString = XMLUtil.getString(originalElement, dataTypeAttributeID);
			// convert string to data type
			DataType dataType = DataTypes.fromString(dataTypeString);
			// add converted element
			convertedElement.addChild(dataType.getXMLElement(dataTypeElementID));
		}
	}

	protected final void checkLegacyExportDataType(LNElement convertedElement, String dataTypeElementID,
			LNElement originalElement, String dataTypeAttributeID) {
		// get legacy data type from converted XML
		LNElement dataTypeElement = convertedElement.getChild(dataTypeElementID);
		if (dataTypeElement != null) {
			// set data type string into attribute
			originalElement.setAttribute(dataTypeAttributeID,
					XMLUtil.toString(DataType.createDataTypeFrom(dataTypeElement).toString()));
		}
	}

	private boolean isTargetColumnContainer(LNElement originalElement) {
		return Util.equals(originalElement.getName(), "targetColumnContainer");
	}

	private boolean hasInputOutputColumns(LNElement originalElement) {
		return XMLUtil.containsAttribute(originalElement, "outputColumn") &&
				XMLUtil.containsAttribute(originalElement, "inputColumn") &&
				XMLUtil.containsAttribute(originalElement, "useInputColumn");
	}

	private boolean isFieldRow(LNElement originalElement) {
		return Util.equals(originalElement.getName(), "fieldRow") &&
				XMLUtil.containsAttribute(originalElement, "fieldName") &&
				XMLUtil.containsAttribute(originalElement, "fieldLength") &&
				XMLUtil.containsAttribute(originalElement, "rowEnabled");
	}

	/**
	 * The fixed value is parsed with its type and written back through the data object, so the
	 * stored string follows that type's formatting.
	 */
	private void copyFixedValue(LNElement originalElement, LNElement convertedElement) {
		// check whether fixed value data type is present
		if (XMLUtil.containsAttribute(originalElement, "fixedValueDataType")) {
			// get data type string
			String dataTypeString = XMLUtil.getString(originalElement, "fixedValueDataType");
			// get data type
			DataType dataType = DataTypes.fromString(dataTypeString);
			// map attribute value to data object
			Data data = dataType.fromJavaObject(XMLUtil.getString(originalElement, FIXED_VALUE_KEY));
			// put data type element
			convertedElement.addChild(data.getDataType().getXMLElement("FixedValueDataType"));
			// put data value
			convertedElement.setAttribute(FIXED_VALUE_KEY, XMLUtil.toString(data.toString()));
		}
		// check for legacy data types
		checkLegacyImportDataType(originalElement, "fixedDataType", convertedElement, "FixedDataType");
		checkLegacyImportDataType(originalElement, "outputDataType", convertedElement, "OutputDataType");
	}

	/**
	 * The fixed value string is parsed back through the stored type before being written out.
	 */
	private void exportFixedValue(LNElement convertedElement, LNElement originalElement) {
		// get converted data type
		LNElement dataTypeElement = convertedElement.getChild("FixedValueDataType");
		// check whether element exists
		if (dataTypeElement != null) {
			// get data type
			DataType dataType = DataType.createDataTypeFrom(dataTypeElement);
			// map value to data object
			Data data = dataType.fromJavaObject(XMLUtil.getString(convertedElement, FIXED_VALUE_KEY));
			// put data type
			originalElement.setAttribute("fixedValueDataType",
					XMLUtil.toString(data.getDataType().toString()));
			// put data value
			originalElement.setAttribute(FIXED_VALUE_KEY, XMLUtil.toString(data.toString()));
		}
		// check for legacy data types
		checkLegacyExportDataType(convertedElement, "FixedDataType", originalElement, "fixedDataType");
		checkLegacyExportDataType(convertedElement, "OutputDataType", originalElement, "outputDataType");
	}
}
