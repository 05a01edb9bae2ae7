package com.calnolio.lisa.widgets.field.datafield;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.DataFieldUtil}: turns the
 * values cells and fields hand over (data values, Java strings, booleans, numbers) into data values of a
 * type.
 */
public final class DataFieldUtil {

	private DataFieldUtil() {
	}

	/**
	 * @return the value as a value of the type; null and empty text give NIL
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends Data> T convertToData(DataType<T> dataType, Object value) {
		if (value == null) {
			return dataType.NIL();
		}
		if (value instanceof Data) {
			return dataType.convert((Data) value);
		}
		if (value instanceof Boolean) {
			return dataType.convert(Bool.valueOf((Boolean) value));
		}
		String text = value.toString();
		if (text.isEmpty()) {
			return dataType.NIL();
		}
		return dataType.convert(VarChar.valueOf(text));
	}
}
