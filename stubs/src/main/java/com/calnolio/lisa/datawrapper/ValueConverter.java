package com.calnolio.lisa.datawrapper;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.base_data.num.NumericData;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.time.financial.PostingPeriod;
import ln.base_data.time.point.TimeOfDay;
import ln.base_data.time.point.UTC;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.ExcelConnectionConfig;
import ln.source.api.JDBCConnectionConfig;
import ln.source.api.SMTPConnectionConfig;
import ln.source.api.Time;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.ValueConverter}.
 * <p>
 * Converts the values compiled user code hands to output rows (plain Java values, values of the script API, data
 * values) to a wanted Java or script API type. Empty values (null, NIL, blank texts) give the type's empty value:
 * false, 0, null, {@link Date#NIL}, {@link Time#NULL}, {@link DateTime#NULL}. Texts are read as numbers with '.' or
 * ',' as decimal mark, as dates "yyyy-MM-dd" or "dd.MM.yyyy", as times "HH:mm[:ss]". A value that can't be converted
 * throws {@link IllegalArgumentException}.
 */
public final class ValueConverter {

	private ValueConverter() {
	}

	private static boolean isEmpty(Object value) {
		return value == null || value instanceof Data && ((Data<?>) value).isNIL()
				|| value instanceof CharSequence && value.toString().isBlank();
	}

	private static IllegalArgumentException cannotConvert(Object value, String type) {
		return new IllegalArgumentException(
				"Der Wert '" + value + "' (" + value.getClass().getSimpleName() + ") kann nicht in " + type + " umgewandelt werden");
	}

	private static String text(Object value) {
		if (value instanceof Data) {
			String s = DataUtil.toJavaString((Data<?>) value);
			return s == null ? "" : s;
		}
		return value.toString();
	}

	/** @return the value as a decimal number; null for an empty value */
	private static BigDecimal decimal(Object value, String type) {
		if (isEmpty(value)) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof FormattedNumber) {
			return ((FormattedNumber) value).toBigDecimal();
		}
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof Boolean || value instanceof Bool) {
			return toBoolean(value) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (value instanceof NumericData) {
			return new BigDecimal(((NumericData<?>) value).encode().trim());
		}
		String s = text(value).trim().replace(" ", "").replace("\u00a0", "");
		if (s.indexOf(',') >= 0 && s.indexOf('.') >= 0) {
			// the mark that comes last is the decimal mark, the other one groups digits
			s = s.lastIndexOf(',') > s.lastIndexOf('.') ? s.replace(".", "").replace(',', '.') : s.replace(",", "");
		}
		else {
			s = s.replace(',', '.');
		}
		try {
			return new BigDecimal(s);
		}
		catch (NumberFormatException e) {
			throw cannotConvert(value, type);
		}
	}

	/** @return true for true, "true"/"ja"/"yes"/"1" and numbers other than 0; false otherwise */
	public static boolean toBoolean(Object value) {
		if (isEmpty(value)) {
			return false;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Bool) {
			return ((Bool) value).booleanValue();
		}
		if (value instanceof Number || value instanceof NumericData) {
			return decimal(value, "boolean").signum() != 0;
		}
		String s = text(value).trim();
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("ja") || s.equalsIgnoreCase("yes")
				|| s.equalsIgnoreCase("wahr") || s.equals("1");
	}

	/** @return the number rounded to a byte (half up) */
	public static byte toByte(Object value) {
		long l = rounded(value, "byte");
		if (l < Byte.MIN_VALUE || l > Byte.MAX_VALUE) {
			throw cannotConvert(value, "byte");
		}
		return (byte) l;
	}

	/** @return the number rounded to a short (half up) */
	public static short toShort(Object value) {
		long l = rounded(value, "short");
		if (l < Short.MIN_VALUE || l > Short.MAX_VALUE) {
			throw cannotConvert(value, "short");
		}
		return (short) l;
	}

	/** @return the number rounded to an int (half up) */
	public static int toInt(Object value) {
		long l = rounded(value, "int");
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw cannotConvert(value, "int");
		}
		return (int) l;
	}

	private static long rounded(Object value, String type) {
		BigDecimal d = decimal(value, type);
		try {
			return d == null ? 0 : d.setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
		}
		catch (ArithmeticException e) {
			throw cannotConvert(value, type);
		}
	}

	/** @return the whole part of the number (the decimals are dropped, not rounded) */
	public static long toLongIgnoreDecimalPoint(Object value) {
		BigDecimal d = decimal(value, "long");
		try {
			return d == null ? 0 : d.setScale(0, java.math.RoundingMode.DOWN).longValueExact();
		}
		catch (ArithmeticException e) {
			throw cannotConvert(value, "long");
		}
	}

	public static float toFloat(Object value) {
		if (value instanceof Number && !(value instanceof BigDecimal) && !(value instanceof FormattedNumber)) {
			return ((Number) value).floatValue();
		}
		BigDecimal d = decimal(value, "float");
		return d == null ? 0f : d.floatValue();
	}

	public static double toDouble(Object value) {
		if (value instanceof Number && !(value instanceof BigDecimal) && !(value instanceof FormattedNumber)) {
			return ((Number) value).doubleValue();
		}
		BigDecimal d = decimal(value, "double");
		return d == null ? 0d : d.doubleValue();
	}

	/** @return the text of the value (a data value's plain text); null for null and NIL */
	public static String toString(Object value) {
		if (value == null || value instanceof Data && ((Data<?>) value).isNIL()) {
			return null;
		}
		return text(value);
	}

	/** @return the bytes: a byte array itself, binary data, a text in UTF-8; null for an empty value */
	public static byte[] toByteArray(Object value) {
		if (value == null || value instanceof Data && ((Data<?>) value).isNIL()) {
			return null;
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof Binary) {
			return ((Binary) value).getBytes();
		}
		return text(value).getBytes(StandardCharsets.UTF_8);
	}

	private static LocalDateTime localDateTime(Object value, String type) {
		if (value instanceof LocalDateTime) {
			return (LocalDateTime) value;
		}
		if (value instanceof DateTime) {
			DateTime d = (DateTime) value;
			return LocalDateTime.of(d.getYear(), d.getMonth(), d.getDay(), d.getHour(), d.getMinute(), d.getSecond());
		}
		if (value instanceof ln.base_data.time.point.DateTime) {
			return ((ln.base_data.time.point.DateTime) value).toLocalDateTime();
		}
		if (value instanceof UTC) {
			return LocalDateTime.ofInstant(((UTC) value).toInstant(), ZoneId.systemDefault());
		}
		if (value instanceof Instant) {
			return LocalDateTime.ofInstant((Instant) value, ZoneId.systemDefault());
		}
		if (value instanceof java.util.Date) {
			return LocalDateTime.ofInstant(((java.util.Date) value).toInstant(), ZoneId.systemDefault());
		}
		LocalDate date = localDateOrNull(value);
		if (date != null) {
			return date.atStartOfDay();
		}
		String s = text(value).trim();
		try {
			return LocalDateTime.parse(s.replace(' ', 'T'));
		}
		catch (DateTimeParseException e) {
			// "dd.MM.yyyy HH:mm[:ss]"
			int space = s.indexOf(' ');
			if (space > 0) {
				LocalDate day = parseDate(s.substring(0, space), value, type);
				return day.atTime(parseTime(s.substring(space + 1).trim(), value, type));
			}
			return parseDate(s, value, type).atStartOfDay();
		}
	}

	private static LocalDate localDateOrNull(Object value) {
		if (value instanceof LocalDate) {
			return (LocalDate) value;
		}
		if (value instanceof Date) {
			Date d = (Date) value;
			return LocalDate.of(d.getYear(), d.getMonth(), d.getDay());
		}
		if (value instanceof ln.base_data.time.point.Date) {
			return ((ln.base_data.time.point.Date) value).toLocalDate();
		}
		return null;
	}

	private static LocalDate parseDate(String s, Object value, String type) {
		try {
			return LocalDate.parse(s);
		}
		catch (DateTimeParseException e) {
			try {
				Date d = Date.Format.D_M_YYYY.parseString(s);
				return LocalDate.of(d.getYear(), d.getMonth(), d.getDay());
			}
			catch (Exception e2) {
				throw cannotConvert(value, type);
			}
		}
	}

	private static LocalTime parseTime(String s, Object value, String type) {
		try {
			return LocalTime.parse(s.length() == 5 ? s + ":00" : s);
		}
		catch (DateTimeParseException e) {
			throw cannotConvert(value, type);
		}
	}

	/** @return the date (the day of a date and time); {@link Date#NIL} for an empty value */
	public static Date toDate(Object value) {
		if (isEmpty(value)) {
			return Date.NIL;
		}
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof DateTime) {
			return ((DateTime) value).getDate();
		}
		LocalDate date = localDateOrNull(value);
		if (date == null) {
			date = value instanceof CharSequence
					? parseDate(text(value).trim(), value, "Datum")
					: localDateTime(value, "Datum").toLocalDate();
		}
		return new Date(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
	}

	/** @return the time of day; {@link Time#NULL} for an empty value */
	public static Time toTime(Object value) {
		if (isEmpty(value)) {
			return Time.NULL;
		}
		if (value instanceof Time) {
			return (Time) value;
		}
		if (value instanceof DateTime) {
			return ((DateTime) value).getTime();
		}
		LocalTime time;
		if (value instanceof LocalTime) {
			time = (LocalTime) value;
		}
		else if (value instanceof TimeOfDay) {
			time = ((TimeOfDay) value).toLocalTime();
		}
		else if (value instanceof CharSequence) {
			time = parseTime(text(value).trim(), value, "Uhrzeit");
		}
		else {
			time = localDateTime(value, "Uhrzeit").toLocalTime();
		}
		return new Time(time.getHour(), time.getMinute(), time.getSecond());
	}

	/** @return the date and time; {@link DateTime#NULL} for an empty value */
	public static DateTime toDateTime(Object value) {
		if (isEmpty(value)) {
			return DateTime.NULL;
		}
		if (value instanceof DateTime) {
			return (DateTime) value;
		}
		LocalDateTime t = localDateTime(value, "Datum und Uhrzeit");
		return new DateTime(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
	}

	/** @return the date and time as a data value (for day and time fields); NIL for an empty value */
	public static ln.base_data.time.point.DateTime toDayTime(Object value) {
		if (isEmpty(value)) {
			return ln.base_data.time.point.DateTime.NIL;
		}
		if (value instanceof ln.base_data.time.point.DateTime) {
			return (ln.base_data.time.point.DateTime) value;
		}
		return ln.base_data.time.point.DateTime.valueOf(localDateTime(value, "Datum und Uhrzeit").withNano(0));
	}

	/** @return a posting period as "yyyy-pp" (e.g. "2024-03"), other values as their text; "" for an empty value */
	public static String toPostingPeriodString(Object value) {
		if (isEmpty(value)) {
			return "";
		}
		if (value instanceof PostingPeriod) {
			PostingPeriod period = (PostingPeriod) value;
			return String.format("%04d-%02d", period.getYear(), period.getPeriod());
		}
		return text(value).trim().replace('/', '-');
	}

	/** @return the JDBC connection of the script API; null for an empty value */
	public static JDBCConnectionConfig toJDBCConnectionConfig(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof JDBCConnectionConfig) {
			return (JDBCConnectionConfig) value;
		}
		if (value instanceof ln.base_data.connection.JDBCConnectionConfig) {
			return JDBCConnectionConfig.of((ln.base_data.connection.JDBCConnectionConfig) value);
		}
		if (value instanceof JDBCDatabaseConfig) {
			return JDBCConnectionConfig.of(ln.base_data.connection.JDBCConnectionConfig.valueOf((JDBCDatabaseConfig) value));
		}
		if (value instanceof CharSequence) {
			return JDBCConnectionConfig.of(ln.base_data.connection.JDBCConnectionConfig.TYPE.decode(value.toString()));
		}
		throw cannotConvert(value, "JDBCConnectionConfig");
	}

	/** @return the SMTP connection of the script API; null for an empty value */
	public static SMTPConnectionConfig toSMTPConnectionConfig(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof SMTPConnectionConfig) {
			return (SMTPConnectionConfig) value;
		}
		if (value instanceof ln.base_data.connection.SMTPConnectionConfig) {
			return SMTPConnectionConfig.of((ln.base_data.connection.SMTPConnectionConfig) value);
		}
		if (value instanceof CharSequence) {
			return SMTPConnectionConfig.of(ln.base_data.connection.SMTPConnectionConfig.TYPE.decode(value.toString()));
		}
		throw cannotConvert(value, "SMTPConnectionConfig");
	}

	/** @return the Excel connection of the script API (a text is the path of the workbook); null for null */
	public static ExcelConnectionConfig toExcelConnectionConfig(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof ExcelConnectionConfig) {
			return (ExcelConnectionConfig) value;
		}
		if (value instanceof ln.base_data.connection.ExcelConnectionConfig) {
			return ExcelConnectionConfig.of((ln.base_data.connection.ExcelConnectionConfig) value);
		}
		if (value instanceof java.io.File) {
			return ExcelConnectionConfig.of(ln.base_data.connection.ExcelConnectionConfig
					.valueOf(ln.base_data.text.Text.valueOf(((java.io.File) value).getPath())));
		}
		if (value instanceof CharSequence) {
			return ExcelConnectionConfig.of(
					ln.base_data.connection.ExcelConnectionConfig.valueOf(ln.base_data.text.Text.valueOf(text(value))));
		}
		throw cannotConvert(value, "ExcelConnectionConfig");
	}
}
