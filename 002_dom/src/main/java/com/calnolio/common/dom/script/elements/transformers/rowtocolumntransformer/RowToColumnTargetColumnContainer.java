package com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.lisa.datawrapper.DataUtil;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 a valuecontainer to read and write target columns and their data types
 */
public class RowToColumnTargetColumnContainer {
	private String columnName;
	private DataTypeBuilder dataTypeBuilder;
	/**
	 * Kept together with formattedKeyValue; the text form is what gets persisted and what is
	 * reconverted when the key column type changes.
	 */
	private Data keyValue;
	private String formattedKeyValue;
	// if true (and the column contains a number), the invert sign will be applied
	// on the result value.
	private boolean invertValue;

	public RowToColumnTargetColumnContainer(final Data keyValue) {
		// use the setter because it updates some dependent data
		setKeyValue(keyValue);
	}

	RowToColumnTargetColumnContainer(final DOMImportExportHandler handler, final LNElement element) {
		readFromElement(handler, element);
	}

	//region getters & setters
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(final String name) {
		columnName = name;
	}

	public Data getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(final Data keyValue) {
		this.keyValue = keyValue;
		// A null key value also clears the formatted text, so nothing is written for it in XML.
		this.formattedKeyValue = keyValue == null ? null : DataUtil.format(keyValue);
	}

	public DataTypeBuilder getDataTypeBuilder() {
		return dataTypeBuilder;
	}

	public void setDataTypeBuilder(final DataTypeBuilder dataTypeBuilder) {
		this.dataTypeBuilder = dataTypeBuilder;

		//reset inversion if the new column is not numeric
		if (!(dataTypeBuilder.getDataType().NIL() instanceof NumericData)) {
			invertValue = false;
		}
	}
	//endregion getters & setters

	public boolean isInvertValue() {
		return invertValue;
	}

	public void setInvertValue(final boolean invertValue) {
		this.invertValue = invertValue;
	}

	/**
	 * convert the formatted key value to the data type of the key column
	 *
	 * @param keyColumnDataType the new data type of the key column
	 *
	 * @return true if the key value has changed
	 */
	public boolean updateKeyValue(final UserDefinedDataType keyColumnDataType) {
		boolean isChanged = false;

		// A null type changes nothing and returns false.
		if (keyColumnDataType != null) {
			if (formattedKeyValue != null) {
				final Data oldKeyValue = keyValue;
				// Reparses the saved text into the new type; isChanged compares the old and new
				// values.
				this.keyValue = DataUtil.convertValue(keyColumnDataType, formattedKeyValue);
				isChanged = !Util.equals(oldKeyValue, this.keyValue);
			} else {
				// With no saved text, a Bool key column falls back to FALSE, so a Bool target
				// never has a null key.
				if (keyColumnDataType.getBaseDataType().equals(Bool.TYPE)) {
					isChanged = !Util.equals(keyValue, Bool.FALSE);
					setKeyValue(Bool.FALSE);
				} else {
					//type is not "Bool"
					// correct old keyValue with wrong type
					if (keyValue != null) {
						isChanged = true;
						// Clears the value directly, leaving formattedKeyValue null as it already
						// is.
						this.keyValue = null;
					}
				}
			}
		}

		return isChanged;
	}

	public void register(final Set<DOMNodeListener.Subject> subjects) {
		if (dataTypeBuilder != null) {
			dataTypeBuilder.register(subjects);
		}
	}

	/**
	 * resets the data type builder to a default static data type builder
	 *
	 * @param killedNode the node that has been killed, so that we can test if we have to reset the datatype builder
	 *
	 * @return true if the data type builder has been reset
	 */
	public boolean nodeKilled(final AbstractDOMNode killedNode) {
		if (dataTypeBuilder != null && dataTypeBuilder.isKilled(killedNode)) {
			// Falls back to a static builder with the same base type, so the column keeps its type
			// when its source node goes away.
			setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(dataTypeBuilder.getDataType().getBaseDataType()));
			return true;
		}

		return false;
	}

	boolean isComplete() {
		// A container without name, key value or type builder is incomplete.
		return columnName != null && keyValue != null && dataTypeBuilder != null;
	}

	LNElement toXmlElement() {
		final LNElement element = new LNElement("targetColumnContainer");
		element.setAttribute("keyValue", XMLUtil.toString(this.formattedKeyValue));
		element.setAttribute("columnName", XMLUtil.toString(columnName));

		if (dataTypeBuilder != null) {
			final LNElement dataType = dataTypeBuilder.createXMLElement("DataType");
			element.addChild(dataType);
		}
		element.setAttribute("invertValue", XMLUtil.toString(invertValue));

		return element;
	}

	private void readFromElement(final DOMImportExportHandler handler, final LNElement element) {
		// Only the text form is restored; keyValue stays null until updateKeyValue converts it
		// against the key column type.
		this.formattedKeyValue = XMLUtil.getStringOrNull(element,
				"keyValue");
		columnName = XMLUtil.getStringOrNull(element, "columnName");

		final LNElement dataType = element.getChild("DataType");
		dataTypeBuilder = dataType == null ? null : DataTypeBuilder.createDataTypeBuilder(
				handler, dataType);

		invertValue = XMLUtil.getBoolean(element,
				"invertValue", false);
	}


}
