package com.calnolio.lisa.util.csv;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.CSVParserException}: CSV text that can't be read. */
public class CSVParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public CSVParserException(String message) {
		super(message);
	}
}
