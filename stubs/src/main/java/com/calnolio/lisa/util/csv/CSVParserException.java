package com.calnolio.lisa.util.csv;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.CSVParserException}. */
public class CSVParserException extends java.lang.RuntimeException {
}
