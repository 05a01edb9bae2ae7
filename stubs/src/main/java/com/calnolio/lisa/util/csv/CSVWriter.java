package com.calnolio.lisa.util.csv;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;

import ln.base_data.DataUtils;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.csv.CSVWriter}: writes data rows as CSV to a
 * {@link PrintWriter}, the columns chosen by name (or all columns), each value formatted by a {@link Data2CSVColumn}.
 */
public class CSVWriter {

	private final String encoding;
	private final String rowSeparator;
	private final String columnSeparator;
	private final List<String> columnNames;
	private final boolean useAllColumns;
	private final boolean useByteOrderMark;
	private final Data2CSVColumn formatter;
	private PrintWriter out;
	/** The names of the columns written, fixed by the header or the first row. */
	private List<String> writtenColumns;

	/**
	 * @param encoding         the encoding the target is written in (for those who open the target)
	 * @param rowSeparator     written after each row
	 * @param columnSeparator  written between the values
	 * @param columnNames      the columns to write, in this order, unless {@code useAllColumns}
	 * @param useAllColumns    write all columns of the rows in their order
	 * @param useByteOrderMark start the text with a byte order mark
	 * @param formatter        turns the values into column texts
	 */
	public CSVWriter(String encoding, String rowSeparator, String columnSeparator, List<String> columnNames,
			boolean useAllColumns, boolean useByteOrderMark, Data2CSVColumn formatter) {
		this.encoding = encoding;
		this.rowSeparator = rowSeparator;
		this.columnSeparator = columnSeparator;
		this.columnNames = new ArrayList<>(columnNames);
		this.useAllColumns = useAllColumns;
		this.useByteOrderMark = useByteOrderMark;
		this.formatter = formatter;
	}

	/** The encoding the target is to be written in. */
	public String getEncoding() {
		return encoding;
	}

	/** Starts writing to {@code writer}. */
	public void openToWrite(PrintWriter writer) {
		this.out = writer;
		this.writtenColumns = null;
		if (useByteOrderMark) {
			out.write('\uFEFF');
		}
	}

	/** Flushes and closes the writer. */
	protected void closeDelegateWriter() {
		if (out != null) {
			out.flush();
			out.close();
			out = null;
		}
	}

	private void writeLine(List<String> columnTexts) {
		if (out == null) {
			throw new IllegalStateException("CSV writer not opened");
		}
		out.write(String.join(columnSeparator, columnTexts));
		out.write(rowSeparator);
	}

	/**
	 * Fixes the columns after {@code metaData} and writes the header lines: the column names and/or the encoded data
	 * types.
	 */
	public void addHeader(DataRowMetaData metaData, boolean writeColumnNames, boolean writeDataTypes) {
		writtenColumns = columnsOf(metaData);
		if (writeColumnNames) {
			List<String> texts = new ArrayList<>();
			for (String name : writtenColumns) {
				texts.add(formatter.toColumn(name));
			}
			writeLine(texts);
		}
		if (writeDataTypes) {
			List<String> texts = new ArrayList<>();
			for (String name : writtenColumns) {
				texts.add(formatter.toColumn(DataUtils.encodeDataType(metaData.getDataType(metaData.getColumnIndex(name)))));
			}
			writeLine(texts);
		}
	}

	/** Writes the values of the chosen columns of {@code row}. */
	public void addRow(InputDataRow row) {
		if (writtenColumns == null) {
			writtenColumns = columnsOf(row.getMetaData());
		}
		List<String> texts = new ArrayList<>();
		for (String name : writtenColumns) {
			texts.add(formatter.toColumn(row.getData(name)));
		}
		writeLine(texts);
	}

	private List<String> columnsOf(DataRowMetaData metaData) {
		if (!useAllColumns) {
			return new ArrayList<>(columnNames);
		}
		List<String> names = new ArrayList<>();
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			names.add(metaData.getColumnName(i));
		}
		return names;
	}
}
