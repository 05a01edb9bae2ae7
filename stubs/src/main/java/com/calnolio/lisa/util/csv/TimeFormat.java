package com.calnolio.lisa.util.csv;

import java.time.format.DateTimeFormatter;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.TimeFormat}: how times of day are written to CSV. */
public enum TimeFormat {
	/** 23:59:30 */
	HH_MM_SS("HH:mm:ss");

	private final DateTimeFormatter formatter;

	TimeFormat(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern);
	}

	DateTimeFormatter getFormatter() {
		return formatter;
	}
}
