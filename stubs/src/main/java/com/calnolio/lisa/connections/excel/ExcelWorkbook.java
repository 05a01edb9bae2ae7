package com.calnolio.lisa.connections.excel;

import java.io.File;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import ln.base_connection.ConnectionInfo;
import ln.base_data.connection.ExcelConnectionConfig;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.excel.ExcelWorkbook}.
 * <p>
 * A connection to an Excel workbook file (xls or xlsx), read with Apache POI: {@link #open()} loads the workbook
 * (read-only), {@link #getSheet(int)} gives its sheets.
 */
public class ExcelWorkbook implements ln.base_connection.Connection, AutoCloseable {
	private final File file;
	private Workbook workbook;

	public ExcelWorkbook(File file) {
		this.file = file;
	}

	public ExcelWorkbook(ExcelConnectionConfig config) {
		this(new File(config.getFilePath().stringValue()));
	}

	public File getFile() {
		return file;
	}

	/**
	 * Loads the workbook; does nothing if already open.
	 *
	 * @throws IOException if the file is missing or no Excel workbook
	 */
	@Override
	public synchronized void open() throws IOException {
		if (workbook != null) {
			return;
		}
		if (!file.isFile()) {
			throw new IOException("Die Excel-Datei '" + file + "' wurde nicht gefunden");
		}
		try {
			workbook = WorkbookFactory.create(file, null, true);
		}
		catch (RuntimeException e) {
			throw new IOException("Die Datei '" + file + "' ist keine lesbare Excel-Datei: " + e.getMessage(), e);
		}
	}

	@Override
	public boolean isOpened() {
		return workbook != null;
	}

	/** Releases the file; a failure to close is thrown on unchecked. */
	@Override
	public synchronized void close() {
		Workbook current = workbook;
		workbook = null;
		if (current != null) {
			try {
				current.close();
			}
			catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
	}

	/** Reading a workbook can't be interrupted; does nothing. */
	@Override
	public void abort() {
		// nothing runs in the background
	}

	@Override
	public ConnectionInfo getConnectionInfo() throws IOException {
		Workbook current = workbook();
		return new ConnectionInfo("Apache POI", Workbook.class.getPackage().getImplementationVersion(),
				"Microsoft Excel", current.getSpreadsheetVersion().name(), file.toURI().toString());
	}

	/** @return the POI workbook; the connection must be open */
	public Workbook getWorkbook() throws IOException {
		return workbook();
	}

	private Workbook workbook() throws IOException {
		Workbook current = workbook;
		if (current == null) {
			throw new IOException("Die Excel-Datei '" + file + "' ist nicht geöffnet");
		}
		return current;
	}

	/** @return the number of sheets; 0 if the workbook is not open */
	public int getSheetCount() {
		Workbook current = workbook;
		return current == null ? 0 : current.getNumberOfSheets();
	}

	/** @return the sheet at {@code index} (0-based) */
	public ExcelSheet getSheet(int index) {
		Workbook current = workbook;
		if (current == null) {
			throw new IllegalStateException("Die Excel-Datei '" + file + "' ist nicht geöffnet");
		}
		return new ExcelSheet(current, index);
	}

	/** @return the sheet named {@code name}, or null */
	public ExcelSheet getSheet(String name) {
		Workbook current = workbook;
		int index = current == null ? -1 : current.getSheetIndex(name);
		return index < 0 ? null : new ExcelSheet(current, index);
	}
}
