package com.calnolio.lisa.datawrapper.data;

import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.other.UserDefinedDataType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.DataTypes}.
 */
public final class DataTypes {
	private DataTypes() {
	}

	/** @return the type of exact decimals with the precision and decimals */
	public static DecimalData.Type DECIMAL(int precision, int decimals) {
		return DecimalData.Type.get(precision, decimals);
	}

	/** @return the type of formula numbers with the precision and decimals */
	public static FormulaDecimalData.Type FORMULA_DECIMAL(int precision, int decimals) {
		return FormulaDecimalData.Type.get(precision, decimals);
	}

	/**
	 * @return the data type written as the text (a type name such as "Int32", or a user-defined type)
	 * @throws ln.base_data.InvalidDataException if the text names no type
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static UserDefinedDataType fromString(String text) {
		DataType type = DataUtils.decodeDataType(text.trim());
		return type instanceof UserDefinedDataType ? (UserDefinedDataType) type : UserDefinedDataType.valueOf(type);
	}
}
