package com.calnolio.lisa.report;

/** Stands in for the framework type {@code com.calnolio.lisa.report.SimpleTableReport}. */
public class SimpleTableReport {

	/** Stands in for the framework type {@code com.calnolio.lisa.report.SimpleTableReport.Row}. */
	public static class Row {
	}
}
