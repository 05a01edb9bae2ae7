package com.calnolio.lisa.datawrapper.legacy;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.ScriptTableData}.
 * <p>
 * Table values of older stored scripts; their Java value is a {@link ScriptTable}.
 */
public final class ScriptTableData {
	private ScriptTableData() {
	}

	/** The table type. */
	public static final DataType TYPE = new DataType(ParameterDataType.SCRIPTTABLE) {
		@Override
		protected Object toJavaValue(Object value) {
			if (value instanceof ScriptTable) {
				return value;
			}
			throw new IllegalArgumentException("Keine Tabelle: " + value);
		}

		@Override
		public Data fromXMLElement(LNElement element) {
			return fromJavaObject(new ScriptTable(element));
		}

		@Override
		public String toString() {
			return "SCRIPTTABLE";
		}
	};
}
