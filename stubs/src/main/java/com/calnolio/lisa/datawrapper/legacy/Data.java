package com.calnolio.lisa.datawrapper.legacy;

import java.util.Objects;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.Data}.
 * <p>
 * A value of older stored scripts: a data type and a plain Java value (null if empty).
 */
public class Data {
	private final DataType dataType;
	private final Object value;

	Data(DataType dataType, Object value) {
		this.dataType = dataType;
		this.value = value;
	}

	public DataType getDataType() {
		return dataType;
	}

	public Object getJavaObject() {
		return value;
	}

	/**
	 * @param dropValue whether the value is left out (only the type is written)
	 * @return the value as an element of the given name: type text in {@code type}, value in {@code value}
	 */
	public LNElement getXMLElement(String name, boolean dropValue) {
		LNElement element = dataType.getXMLElement(name);
		if (!dropValue && value != null) {
			if (value instanceof ScriptTable) {
				((ScriptTable) value).fillXMLElement(element);
			}
			else {
				element.setAttribute("value", dataType.format(value));
			}
		}
		return element;
	}

	/** @return the written form of the value, "" if empty */
	@Override
	public String toString() {
		return value == null ? "" : dataType.format(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Data && dataType.equals(((Data) obj).dataType) && Objects.equals(value, ((Data) obj).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}
}
