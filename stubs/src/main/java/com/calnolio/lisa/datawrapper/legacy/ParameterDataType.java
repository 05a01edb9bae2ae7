package com.calnolio.lisa.datawrapper.legacy;

import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Decimal2;
import ln.base_data.num.Float64;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.ParameterDataType}.
 * <p>
 * The kinds of the data types of older stored scripts, and the data type that replaces each today.
 */
public enum ParameterDataType {
	CHAR("Zeichenkette (Char)", Category.TEXT), VARCHAR("Zeichenkette (Varchar)", Category.TEXT),
	INT("Ganzzahl (Int)", Category.NUMBER), LONG("Ganzzahl (Long)", Category.NUMBER),
	DECIMAL("Dezimalzahl", Category.NUMBER), DOUBLE("Gleitkommazahl", Category.NUMBER),
	BOOLEAN("Wahrheitswert", Category.OTHER), DATE("Datum", Category.TIME), TIME("Uhrzeit", Category.TIME),
	TIMESTAMP("Zeitpunkt", Category.TIME), FILE("Dateiname", Category.TEXT), DIRECTORY("Verzeichnis", Category.TEXT),
	SCRIPTTABLE("Tabelle", Category.OTHER), CONNECTION("Verbindung", Category.CONNECTION),
	UNKNOWN("Unbekannt", Category.OTHER);

	/** The group a kind of data type belongs to. */
	public enum Category {
		TEXT, NUMBER, TIME, OTHER, CONNECTION
	}

	private final String nameDE;
	private final Category category;

	ParameterDataType(String nameDE, Category category) {
		this.nameDE = nameDE;
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}

	/** @return the display name */
	public UIText getNameData() {
		return UIText.DE(nameDE);
	}

	/** @return the data type that replaces this kind today (decimals: with two decimals) */
	public DataType<?> getDataType() {
		switch (this) {
			case CHAR:
			case VARCHAR:
				return VarChar.TYPE;
			case INT:
				return Int32.TYPE;
			case LONG:
				return Int64.TYPE;
			case DECIMAL:
				return Decimal2.TYPE;
			case DOUBLE:
				return Float64.TYPE;
			case BOOLEAN:
				return Bool.TYPE;
			case DATE:
				return Date.TYPE;
			case TIME:
				return TimeOfDay.TYPE;
			case TIMESTAMP:
				return DateTime.TYPE;
			case FILE:
				return FileURI.TYPE;
			case DIRECTORY:
				return DirectoryURI.TYPE;
			default:
				return Unknown.TYPE;
		}
	}

	/** @return the value of an older stored script as value of today's data type */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ln.base_data.Data loadFromOldData(Data oldData) {
		DataType type = getDataType();
		Object value = oldData == null ? null : oldData.getJavaObject();
		if (value == null) {
			return type.NIL();
		}
		if (this == DECIMAL && oldData.getDataType() instanceof DecimalData.Type) {
			type = ln.base_data.num.DecimalUtil.getDecimalType(((DecimalData.Type) oldData.getDataType()).getDecimals());
		}
		return DataUtil.convertValue(UserDefinedDataType.valueOf(type), value instanceof ScriptTable ? null : value);
	}
}
