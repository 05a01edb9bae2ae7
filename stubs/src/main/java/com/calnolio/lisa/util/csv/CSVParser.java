package com.calnolio.lisa.util.csv;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.csv.CSVParser}: reads CSV records.
 * <p>
 * Records end at a line break (LF, CR LF or CR) outside a delimited value; values are separated by the column separator
 * (one or more characters). With the value delimiter in use, a value that starts with it runs up to the next delimiter
 * not doubled or escaped, and may contain separators and line breaks. With the escape character in use, it makes the
 * following character literal, inside or outside delimited values.
 */
public class CSVParser {

	private final String separator;
	private final String delimiter;
	private final String escape;
	private final boolean useEscape;
	private final boolean useDelimiter;
	private final Reader reader;
	private final Deque<Integer> lookahead = new ArrayDeque<>();

	/**
	 * @param separator    the column separator
	 * @param delimiter    the value delimiter (quote)
	 * @param escape       the escape character
	 * @param useEscape    whether the escape character is in use
	 * @param useDelimiter whether the value delimiter is in use
	 * @param reader       the CSV text
	 */
	public CSVParser(String separator, String delimiter, String escape, boolean useEscape, boolean useDelimiter,
			Reader reader) {
		if (separator == null || separator.isEmpty()) {
			throw new IllegalArgumentException("column separator missing");
		}
		this.separator = separator;
		this.delimiter = useDelimiter && delimiter != null && !delimiter.isEmpty() ? delimiter : null;
		this.escape = useEscape && escape != null && !escape.isEmpty() ? escape : null;
		this.useEscape = this.escape != null;
		this.useDelimiter = this.delimiter != null;
		this.reader = reader;
	}

	/** The values of one record given as text (line breaks in it are part of the values). */
	public static List<String> getColumnValueEntries(String rowText, String separator, String escape, String delimiter,
			boolean useEscape, boolean useDelimiter) throws CSVParserException {
		try {
			CSVParser parser = new CSVParser(separator, delimiter, escape, useEscape, useDelimiter, new StringReader(rowText));
			return parser.readRecord(false);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether another record follows. */
	public boolean hasMoreValues() throws IOException {
		return peek() >= 0;
	}

	/** The values of the next record. */
	public List<String> nextColumnValues() throws IOException, CSVParserException {
		if (!hasMoreValues()) {
			throw new CSVParserException("no further record");
		}
		return readRecord(true);
	}

	private List<String> readRecord(boolean lineBreakEndsRecord) throws IOException, CSVParserException {
		List<String> values = new ArrayList<>();
		StringBuilder value = new StringBuilder();
		while (true) {
			if (useDelimiter && value.length() == 0 && startsWith(delimiter)) {
				skip(delimiter.length());
				readDelimited(value);
			}
			int c = peek();
			if (c < 0) {
				values.add(value.toString());
				return values;
			}
			if (lineBreakEndsRecord && (c == '\n' || c == '\r')) {
				read();
				if (c == '\r' && peek() == '\n') {
					read();
				}
				values.add(value.toString());
				return values;
			}
			if (startsWith(separator)) {
				skip(separator.length());
				values.add(value.toString());
				value.setLength(0);
			} else if (useEscape && startsWith(escape)) {
				skip(escape.length());
				int next = read();
				if (next >= 0) {
					value.append((char) next);
				}
			} else {
				value.append((char) read());
			}
		}
	}

	/** Reads a delimited value after its opening delimiter, up to and including the closing one. */
	private void readDelimited(StringBuilder value) throws IOException, CSVParserException {
		while (true) {
			if (peek() < 0) {
				throw new CSVParserException("value delimiter " + delimiter + " not closed");
			}
			if (useEscape && startsWith(escape)) {
				skip(escape.length());
				int next = read();
				if (next >= 0) {
					value.append((char) next);
				}
			} else if (startsWith(delimiter)) {
				skip(delimiter.length());
				if (startsWith(delimiter)) {
					skip(delimiter.length());
					value.append(delimiter);
				} else {
					return;
				}
			} else {
				value.append((char) read());
			}
		}
	}

	private int peek() throws IOException {
		if (lookahead.isEmpty()) {
			lookahead.addLast(reader.read());
		}
		return lookahead.peekFirst();
	}

	private int read() throws IOException {
		return lookahead.isEmpty() ? reader.read() : lookahead.removeFirst();
	}

	private boolean startsWith(String s) throws IOException {
		while (lookahead.size() < s.length()) {
			lookahead.addLast(reader.read());
		}
		int i = 0;
		for (int c : lookahead) {
			if (i == s.length()) {
				break;
			}
			if (c != s.charAt(i++)) {
				return false;
			}
		}
		return true;
	}

	private void skip(int count) throws IOException {
		for (int i = 0; i < count; i++) {
			read();
		}
	}
}
