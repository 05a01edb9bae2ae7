package com.calnolio.lisa.util.csv;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.CSVWriter}. */
public class CSVWriter {
}
