package com.calnolio.lisa.util.csv;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.num.NumericData;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.csv.Data2CSVColumn}: turns values into CSV column texts.
 * Numbers get the given decimal separator and thousands group marker, dates and times the given formats; a text that
 * contains a separator, a line break or the value delimiter is delimited (or, without delimiter, escaped).
 */
public class Data2CSVColumn {

	private final String columnSeparator;
	private final String rowSeparator;
	private final String decimalSeparator;
	private final String thousandsGroupMarker;
	private final DateFormat dateFormat;
	private final TimeFormat timeFormat;
	private final boolean delimitOnlyIfNeeded;
	private final String delimiter;
	private final boolean useDelimiter;
	private final String escape;
	private final boolean useEscape;
	private final boolean formatByType;

	/** As the 12-argument constructor, formatting values by their type. */
	public Data2CSVColumn(String columnSeparator, String rowSeparator, String decimalSeparator, String thousandsGroupMarker,
			DateFormat dateFormat, TimeFormat timeFormat, boolean delimitOnlyIfNeeded, String delimiter, boolean useDelimiter,
			String escape, boolean useEscape) {
		this(columnSeparator, rowSeparator, decimalSeparator, thousandsGroupMarker, dateFormat, timeFormat,
				delimitOnlyIfNeeded, delimiter, useDelimiter, escape, useEscape, true);
	}

	/**
	 * @param delimitOnlyIfNeeded false delimits every text value
	 * @param formatByType        false writes every value in its encoded form
	 */
	public Data2CSVColumn(String columnSeparator, String rowSeparator, String decimalSeparator, String thousandsGroupMarker,
			DateFormat dateFormat, TimeFormat timeFormat, boolean delimitOnlyIfNeeded, String delimiter, boolean useDelimiter,
			String escape, boolean useEscape, boolean formatByType) {
		this.columnSeparator = columnSeparator;
		this.rowSeparator = rowSeparator;
		this.decimalSeparator = decimalSeparator == null || decimalSeparator.isEmpty() ? "." : decimalSeparator;
		this.thousandsGroupMarker = thousandsGroupMarker == null ? "" : thousandsGroupMarker;
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.delimitOnlyIfNeeded = delimitOnlyIfNeeded;
		this.delimiter = delimiter;
		this.useDelimiter = useDelimiter && delimiter != null && !delimiter.isEmpty();
		this.escape = escape;
		this.useEscape = useEscape && escape != null && !escape.isEmpty();
		this.formatByType = formatByType;
	}

	/** The column text of {@code value}; empty for null and NIL. */
	public String toColumn(Data<?> value) {
		if (value == null || value.isNIL()) {
			return "";
		}
		String encoded = value.encode();
		if (!formatByType) {
			return toColumn(encoded);
		}
		if (value instanceof NumericData) {
			return formatNumber(encoded);
		}
		try {
			switch (DataUtils.encodeDataType(value.getDataType())) {
			case "Date":
				return dateFormat != null ? LocalDate.parse(encoded).format(dateFormat.getFormatter()) : encoded;
			case "TimeOfDay":
				return timeFormat != null ? LocalTime.parse(encoded).format(timeFormat.getFormatter()) : encoded;
			case "DateTime":
				LocalDateTime dateTime = LocalDateTime.parse(encoded);
				return (dateFormat != null ? dateTime.toLocalDate().format(dateFormat.getFormatter()) : dateTime.toLocalDate().toString())
						+ " " + (timeFormat != null ? dateTime.toLocalTime().format(timeFormat.getFormatter()) : dateTime.toLocalTime().toString());
			default:
				return toColumn(encoded);
			}
		} catch (DateTimeParseException e) {
			return toColumn(encoded);
		}
	}

	/** The column text of a text: delimited or escaped as needed. */
	public String toColumn(String text) {
		if (text == null) {
			return "";
		}
		boolean special = text.contains(columnSeparator) || text.contains("\n") || text.contains("\r")
				|| (rowSeparator != null && !rowSeparator.isEmpty() && text.contains(rowSeparator))
				|| (useDelimiter && text.contains(delimiter)) || (useEscape && text.contains(escape));
		if (useDelimiter && (special || !delimitOnlyIfNeeded)) {
			String inner = useEscape ? text.replace(escape, escape + escape).replace(delimiter, escape + delimiter)
					: text.replace(delimiter, delimiter + delimiter);
			return delimiter + inner + delimiter;
		}
		if (useEscape && special) {
			String result = text.replace(escape, escape + escape).replace(columnSeparator, escape + columnSeparator);
			return result.replace("\n", escape + "\n").replace("\r", escape + "\r");
		}
		return text;
	}

	private String formatNumber(String plain) {
		boolean negative = plain.startsWith("-");
		String digits = negative ? plain.substring(1) : plain;
		int point = digits.indexOf('.');
		String integer = point >= 0 ? digits.substring(0, point) : digits;
		String fraction = point >= 0 ? digits.substring(point + 1) : "";
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < integer.length(); i++) {
			if (i > 0 && (integer.length() - i) % 3 == 0) {
				grouped.append(thousandsGroupMarker);
			}
			grouped.append(integer.charAt(i));
		}
		return toColumn((negative ? "-" : "") + grouped + (fraction.isEmpty() ? "" : decimalSeparator + fraction));
	}
}
