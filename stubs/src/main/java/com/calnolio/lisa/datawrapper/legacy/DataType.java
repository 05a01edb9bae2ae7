package com.calnolio.lisa.datawrapper.legacy;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DataType}.
 * <p>
 * A data type of older stored scripts. It is written as a type text (e.g. {@code VARCHAR(40)}, {@code CHAR(10)},
 * {@code DECIMAL(18,2)}, {@code INT}; see {@link DataTypes#fromString(String)}), in XML as the attribute
 * {@code type} of an element. Its values ({@link Data}) hold plain Java values.
 */
public abstract class DataType {
	private final ParameterDataType parameterDataType;

	protected DataType(ParameterDataType parameterDataType) {
		this.parameterDataType = parameterDataType;
	}

	public ParameterDataType getParameterDataType() {
		return parameterDataType;
	}

	/** @return the value of this type that holds nothing */
	public Data nullValue() {
		return new Data(this, null);
	}

	/**
	 * @return the value of this type for a Java value; a text is read as the type's written form
	 * @throws IllegalArgumentException if the value doesn't fit the type
	 */
	public Data fromJavaObject(Object value) {
		if (value == null || value instanceof String && ((String) value).isEmpty() && !isText()) {
			return nullValue();
		}
		return new Data(this, toJavaValue(value));
	}

	boolean isText() {
		return false;
	}

	/** @return the Java value of this type for the given value */
	protected abstract Object toJavaValue(Object value);

	/** @return the written form of a Java value of this type */
	protected String format(Object javaValue) {
		return String.valueOf(javaValue);
	}

	/** @return the value stored in the element by {@link Data#getXMLElement(String, boolean)} */
	public Data fromXMLElement(LNElement element) {
		String value = element.getAttribute("value");
		return value == null ? nullValue() : fromJavaObject(value);
	}

	/** @return this type as an element of the given name with the type text in its attribute {@code type} */
	public LNElement getXMLElement(String name) {
		LNElement element = new LNElement(name);
		element.setAttribute("type", toString());
		return element;
	}

	/** @return the type stored in the element by {@link #getXMLElement(String)} */
	public static DataType createDataTypeFrom(LNElement element) {
		return DataTypes.fromString(element.getAttribute("type"));
	}

	/** @return the type text, e.g. {@code VARCHAR(40)} */
	@Override
	public abstract String toString();

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataType && obj.getClass() == getClass() && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
