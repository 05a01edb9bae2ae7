package com.calnolio.lisa.datawrapper.legacy;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.FixedOutputToInputMapping}.
 * <p>
 * In older stored scripts, how an output column is filled: from an input column, or with a fixed value of a type.
 */
public class FixedOutputToInputMapping {
	private final String outputColumn;
	private String inputColumn;
	private boolean useInputColumn;
	private final DataType fixedDataType;
	private Data fixedValue;

	/**
	 * @param useInputColumn whether the output takes the input column's value rather than the fixed value
	 * @param fixedDataType the type of the fixed value
	 */
	public FixedOutputToInputMapping(String outputColumn, String inputColumn, boolean useInputColumn,
			DataType fixedDataType) {
		this.outputColumn = outputColumn;
		this.inputColumn = inputColumn;
		this.useInputColumn = useInputColumn;
		this.fixedDataType = fixedDataType;
		this.fixedValue = fixedDataType.nullValue();
	}

	public void setInputColumn(String inputColumn) {
		this.inputColumn = inputColumn;
	}

	public void setUseInputColumn(boolean useInputColumn) {
		this.useInputColumn = useInputColumn;
	}

	public void setFixedValue(Data fixedValue) {
		this.fixedValue = fixedValue;
	}

	/** @return the mapping as element in the form of the older scripts */
	public LNElement getXMLElement(String name) {
		LNElement element = new LNElement(name);
		element.setAttribute("outputColumn", outputColumn);
		element.setAttribute("inputColumn", inputColumn == null ? "" : inputColumn);
		element.setAttribute("useInputColumn", String.valueOf(useInputColumn));
		element.setAttribute("fixedValue", fixedValue.toString());
		element.addChild(fixedDataType.getXMLElement("FixedDataType"));
		element.addChild(fixedDataType.getXMLElement("FixedValueDataType"));
		return element;
	}
}
