package com.calnolio.lisa.datawrapper;

import java.math.BigDecimal;
import java.util.Base64;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.JDBCLikeConnectionConfig;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.DecimalData;
import ln.base_data.num.Float32;
import ln.base_data.num.FloatData;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.num.IntData;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.text.UnicodeData;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.DataUtil}.
 * <p>
 * Converts between data values and plain Java values. Each type maps to one Java class: Bool to boolean, the integer
 * types to byte, short, int and long, Float32 to float, the other numbers to double, the text types to String. A JDBC
 * connection configuration gives its {@link com.calnolio.lisa.jdbc.JDBCDatabaseConfig}. Values of other types
 * (binaries, symbols, row formats, other connections ...) are not converted: they stay data
 * values, also in the Java code generated for pipelines ({@link #preventConversionInPipeline(DataType)}).
 */
public final class DataUtil {
	private DataUtil() {
	}

	/** @return the Java class a value of the type converts to, or null if it is not converted */
	private static Class<?> javaClassOf(DataType<?> type) {
		if (type == null) {
			return null;
		}
		Data<?> nil = type.NIL();
		if (nil instanceof Bool) {
			return boolean.class;
		}
		if (nil instanceof Int8) {
			return byte.class;
		}
		if (nil instanceof Int16) {
			return short.class;
		}
		if (nil instanceof Int32) {
			return int.class;
		}
		if (nil instanceof IntData) {
			return long.class;
		}
		if (nil instanceof Float32) {
			return float.class;
		}
		if (nil instanceof NumericData) {
			return double.class;
		}
		if (nil instanceof UnicodeData) {
			return String.class;
		}
		return null;
	}

	private static Class<?> boxed(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		if (type == short.class) {
			return Short.class;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		if (type == double.class) {
			return Double.class;
		}
		return type;
	}

	/** @return true if values of the type stay data values in pipeline code instead of Java values */
	public static boolean preventConversionInPipeline(DataType<?> type) {
		return javaClassOf(type) == null;
	}

	/** @return the Java type of the type's values in generated code, e.g. "int", "String", "byte[]" */
	public static String getJavaTypeName(DataType<?> type) {
		Class<?> javaClass = javaClassOf(type);
		return javaClass != null ? javaClass.getSimpleName() : type.NIL().getClass().getSimpleName();
	}

	/** @return the class of the type's Java values as written in a cast, e.g. "Integer", "String", "byte[]" */
	public static String getJavaClassName(DataType<?> type) {
		Class<?> javaClass = javaClassOf(type);
		if (javaClass == null) {
			return type.NIL().getClass().getName();
		}
		Class<?> box = boxed(javaClass);
		return box.isArray() || box.getPackage().getName().equals("java.lang") ? box.getSimpleName() : box.getName();
	}

	/** @return the Java class of the value: the primitive class for numbers and booleans, else its own class */
	public static Class<?> getValueClass(Data<?> value) {
		Class<?> javaClass = javaClassOf(value.getDataType());
		return javaClass != null ? javaClass : value.getClass();
	}

	public static boolean isNullorNIL(Object value) {
		return value == null || value instanceof Data && ((Data<?>) value).isNIL();
	}

	/**
	 * @return the plain Java value of the data (see the class comment), null for null and NIL; typed as the caller
	 *         expects it (a wrong expectation fails with ClassCastException where the value is used)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getJavaObject(Data<?> value) {
		return (T) javaObject(value);
	}

	private static Object javaObject(Data<?> value) {
		if (isNullorNIL(value)) {
			return null;
		}
		if (value instanceof Bool) {
			return ((Bool) value).booleanValue();
		}
		if (value instanceof Int8) {
			return ((Int8) value).byteValue();
		}
		if (value instanceof Int16) {
			return ((Int16) value).shortValue();
		}
		if (value instanceof Int32) {
			return ((Int32) value).intValue();
		}
		if (value instanceof IntData) {
			return ((IntData<?>) value).longValue();
		}
		if (value instanceof Float32) {
			return ((Float32) value).floatValue();
		}
		if (value instanceof NumericData) {
			return ((NumericData<?>) value).doubleValue();
		}
		if (value instanceof UnicodeData) {
			return ((UnicodeData<?>) value).stringValue();
		}
		if (value instanceof JDBCLikeConnectionConfig) {
			return ((JDBCLikeConnectionConfig<?>) value).getDatabaseConfig();
		}
		return value;
	}

	/** @return the value handed to compiled user code: the plain Java value, or the data value itself */
	public static Object getJavaAPIObject(Data<?> value) {
		return javaObject(value);
	}

	/** @return the value as a Java string: text as it is, other values in their stored form; null for NIL */
	public static String toJavaString(Data<?> value) {
		if (isNullorNIL(value)) {
			return null;
		}
		return value instanceof UnicodeData ? ((UnicodeData<?>) value).stringValue() : value.encode();
	}

	/**
	 * Converts a value to the type: a data value by the type's conversion, a Java string by reading it as the type's
	 * stored form, a byte array as Base64, a {@link JDBCDatabaseConfig} as JDBC connection configuration, other Java
	 * values (numbers, booleans, dates of java.time) through their string form.
	 *
	 * @return the value of the type; its NIL for null
	 * @throws ln.base_data.InvalidDataException if the value can't be read as the type
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Data convertValue(DataType type, Object value) {
		if (value == null) {
			return type.NIL();
		}
		if (value instanceof Data) {
			return type.convert((Data) value);
		}
		if (value instanceof byte[]) {
			return type.decode(Base64.getEncoder().encodeToString((byte[]) value));
		}
		if (value instanceof JDBCDatabaseConfig) {
			return type.convert(JDBCConnectionConfig.valueOf((JDBCDatabaseConfig) value));
		}
		if (value instanceof ln.source.api.Date) {
			ln.source.api.Date date = (ln.source.api.Date) value;
			return date.isEmpty() ? type.NIL()
					: type.convert(ln.base_data.time.point.Date.valueOf(date.getYear(), date.getMonth(), date.getDay()));
		}
		if (value instanceof ln.source.api.DateTime) {
			ln.source.api.DateTime t = (ln.source.api.DateTime) value;
			return t == ln.source.api.DateTime.NULL ? type.NIL()
					: type.convert(ln.base_data.time.point.DateTime.valueOf(java.time.LocalDateTime.of(t.getYear(),
							t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond())));
		}
		if (value instanceof ln.source.api.Time) {
			ln.source.api.Time t = (ln.source.api.Time) value;
			return t == ln.source.api.Time.NULL ? type.NIL()
					: type.convert(ln.base_data.time.point.TimeOfDay.valueOf(t.getHour(), t.getMinute(), t.getSecond()));
		}
		if (value instanceof java.time.LocalDateTime) {
			return type.convert(ln.base_data.time.point.DateTime.valueOf((java.time.LocalDateTime) value));
		}
		if (value instanceof java.time.LocalDate) {
			return type.convert(ln.base_data.time.point.Date.valueOf((java.time.LocalDate) value));
		}
		if (value instanceof java.time.LocalTime) {
			return type.convert(ln.base_data.time.point.TimeOfDay.valueOf((java.time.LocalTime) value));
		}
		if (value instanceof ln.source.api.JDBCConnectionConfig) {
			return type.convert(((ln.source.api.JDBCConnectionConfig) value).getConnectionData());
		}
		if (value instanceof ln.source.api.SMTPConnectionConfig) {
			return type.convert(((ln.source.api.SMTPConnectionConfig) value).getConnectionData());
		}
		if (value instanceof ln.source.api.ExcelConnectionConfig) {
			return type.convert(((ln.source.api.ExcelConnectionConfig) value).getConnectionData());
		}
		if (value instanceof CharSequence) {
			return type.decode(value.toString());
		}
		if (value instanceof Number) {
			return type.decode(toPlainString((Number) value, type.NIL() instanceof IntData));
		}
		return type.decode(String.valueOf(value));
	}

	private static String toPlainString(Number number, boolean integral) {
		if (integral) {
			return String.valueOf(number.longValue());
		}
		if (number instanceof BigDecimal) {
			return ((BigDecimal) number).toPlainString();
		}
		if (number instanceof Double || number instanceof Float) {
			return BigDecimal.valueOf(number.doubleValue()).toPlainString();
		}
		return number.toString();
	}

	/** @return the value as shown to the user, "" for null */
	public static String format(Data<?> value) {
		return value == null ? "" : DisplayDataFormatContextManager.toDisplayString(value);
	}

	/**
	 * @return the value as an input field shows it: Boolean for Bool, a {@link FormattedNumber} for whole and decimal
	 *         numbers, Double for floating point numbers, String for text, the {@link JDBCDatabaseConfig} of a JDBC-like
	 *         connection configuration (its panel's), else the display text; null for NIL
	 */
	public static Object toDisplayableObject(Data<?> value) {
		if (isNullorNIL(value)) {
			return null;
		}
		if (value instanceof Bool) {
			return ((Bool) value).booleanValue();
		}
		if (value instanceof IntData) {
			return new FormattedNumber(((IntData<?>) value).longValue(), 0, true);
		}
		if (value instanceof DecimalData) {
			DecimalData<?> decimal = (DecimalData<?>) value;
			return new FormattedNumber(decimal.doubleValue(), decimal.getDecimalPlaces(), true);
		}
		if (value instanceof FloatData) {
			return ((FloatData<?>) value).doubleValue();
		}
		if (value instanceof UnicodeData) {
			return ((UnicodeData<?>) value).stringValue();
		}
		if (value instanceof JDBCLikeConnectionConfig) {
			return ((JDBCLikeConnectionConfig<?>) value).getDatabaseConfig();
		}
		return format(value);
	}

	/** @return the value, converted to the type, as an input field of the type shows it */
	@SuppressWarnings("rawtypes")
	public static Object toDisplayableFieldValue(DataType type, Data value) {
		return toDisplayableObject(value == null ? null : convertValue(type, value));
	}
}
