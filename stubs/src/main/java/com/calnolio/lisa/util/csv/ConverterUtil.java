package com.calnolio.lisa.util.csv;

import ln.source.api.Date;
import ln.source.api.ScriptExecutionException;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.ConverterUtil}: reading text values of CSV and text files. */
public class ConverterUtil {

	private ConverterUtil() {
	}

	/** Turns the escapes \t, \r, \n and \\ into the characters they name; null stays null. */
	public static String replaceSpecialCharacters(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t").replace("\\\\", "\\");
	}

	/**
	 * The number in {@code text}, written with the given decimal separator and thousands group marker; blanks are ignored,
	 * a sign may lead or trail, an empty text is 0.
	 *
	 * @throws NumberFormatException if the text is no such number
	 */
	public static double convertNumber(String text, String decimalSeparator, String thousandsGroupMarker) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		String input = text.replace(" ", "").replace("\t", "");
		if (thousandsGroupMarker != null && !thousandsGroupMarker.isEmpty()) {
			input = input.replace(thousandsGroupMarker, "");
		}
		double sign = 1;
		boolean leading = input.startsWith("-") || input.startsWith("+");
		boolean trailing = input.endsWith("-") || input.endsWith("+");
		if (leading && trailing && input.length() > 1) {
			throw new NumberFormatException("invalid sign: " + text);
		}
		if (leading) {
			sign = input.startsWith("-") ? -1 : 1;
			input = input.substring(1);
		} else if (trailing) {
			sign = input.endsWith("-") ? -1 : 1;
			input = input.substring(0, input.length() - 1);
		}
		if (decimalSeparator != null && !decimalSeparator.isEmpty()) {
			input = input.replace(decimalSeparator, ".");
		}
		return Double.parseDouble(input) * sign;
	}

	/** As {@link #convertNumber}, but 0 for a text that is no number. */
	public static double convertNumberIgnoreException(String text, String decimalSeparator, String thousandsGroupMarker) {
		try {
			return convertNumber(text, decimalSeparator, thousandsGroupMarker);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The date in {@code text}, read in {@code format}. */
	public static Date convertDateEntry(Date.Format format, String text) throws ScriptExecutionException {
		return format.parseString(text);
	}
}
