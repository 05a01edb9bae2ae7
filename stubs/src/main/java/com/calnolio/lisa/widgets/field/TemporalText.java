package com.calnolio.lisa.widgets.field;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFormattedTextField;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Reads dates and times as users type them (German day first or ISO) for the day and time fields.
 */
final class TemporalText {

	private static final List<DateTimeFormatter> DATES = Arrays.asList(DateTimeFormatter.ofPattern("d.M.uuuu"), DateTimeFormatter.ofPattern("d.M.uu"),
			DateTimeFormatter.ISO_LOCAL_DATE);
	private static final List<DateTimeFormatter> TIMES = Arrays.asList(DateTimeFormatter.ofPattern("H:mm:ss"), DateTimeFormatter.ofPattern("H:mm"),
			DateTimeFormatter.ofPattern("H"));

	private TemporalText() {
	}

	static LocalDate parseDate(String text) throws ParseException {
		for (DateTimeFormatter f : DATES) {
			try {
				return LocalDate.parse(text.trim(), f);
			} catch (DateTimeParseException e) {
				// try the next form
			}
		}
		throw new ParseException(text, 0);
	}

	static LocalTime parseTime(String text) throws ParseException {
		for (DateTimeFormatter f : TIMES) {
			try {
				return LocalTime.parse(text.trim(), f);
			} catch (DateTimeParseException e) {
				// try the next form
			}
		}
		throw new ParseException(text, 0);
	}

	/**
	 * A formatter of data values: NIL is the empty text, other values show in the display format.
	 */
	abstract static class DataFormatter extends JFormattedTextField.AbstractFormatter {
		private static final long serialVersionUID = 1L;

		/**
		 * @return the value of the (not empty) text
		 */
		abstract Data<?> parse(String text) throws ParseException;

		abstract Data<?> nil();

		@Override
		public Object stringToValue(String text) throws ParseException {
			return text == null || text.trim().isEmpty() ? nil() : parse(text);
		}

		@Override
		public String valueToString(Object value) {
			if (!(value instanceof Data) || ((Data<?>) value).isNIL()) {
				return "";
			}
			return DisplayDataFormatContextManager.toDisplayString((Data<?>) value);
		}
	}
}
