package com.calnolio.lisa.datawrapper.legacy;

import java.util.Locale;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DataTypes}.
 * <p>
 * The data types of older stored scripts, read from their type text.
 */
public final class DataTypes {
	private DataTypes() {
	}

	public static final DataType INT = new SimpleDataType(ParameterDataType.INT);
	public static final DataType UNKNOWN = new UnknownData.Type();
	/** Texts of any length. */
	public static final StringData.Type VARCHAR_UNLIMITED = new StringData.Type(ParameterDataType.VARCHAR, 0);

	/**
	 * @return the type of the type text: {@code CHAR(n)}, {@code VARCHAR[(n)]}, {@code FILE}, {@code DIRECTORY},
	 *         {@code DECIMAL(p,s)}, {@code INT}, {@code LONG}, {@code DOUBLE}, {@code BOOLEAN}, {@code DATE},
	 *         {@code TIME}, {@code TIMESTAMP}, {@code SCRIPTTABLE}; UNKNOWN for anything else
	 */
	public static DataType fromString(String text) {
		if (text == null) {
			return UNKNOWN;
		}
		String type = text.trim().toUpperCase(Locale.ROOT);
		String name = type;
		String[] arguments = new String[0];
		int open = type.indexOf('(');
		if (open > 0 && type.endsWith(")")) {
			name = type.substring(0, open).trim();
			arguments = type.substring(open + 1, type.length() - 1).split(",");
		}
		try {
			switch (name) {
				case "CHAR":
				case "VARCHAR":
				case "FILE":
				case "DIRECTORY":
					return new StringData.Type(ParameterDataType.valueOf(name),
							arguments.length > 0 ? Integer.parseInt(arguments[0].trim()) : 0);
				case "DECIMAL":
					return new DecimalData.Type(arguments.length > 0 ? Integer.parseInt(arguments[0].trim()) : 18,
							arguments.length > 1 ? Integer.parseInt(arguments[1].trim()) : 0);
				case "INT":
					return INT;
				case "LONG":
				case "DOUBLE":
				case "BOOLEAN":
				case "DATE":
				case "TIME":
				case "TIMESTAMP":
					return new SimpleDataType(ParameterDataType.valueOf(name));
				case "SCRIPTTABLE":
					return ScriptTableData.TYPE;
				default:
					return UNKNOWN;
			}
		}
		catch (NumberFormatException e) {
			return UNKNOWN;
		}
	}
}
