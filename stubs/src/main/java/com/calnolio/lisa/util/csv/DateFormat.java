package com.calnolio.lisa.util.csv;

import java.time.format.DateTimeFormatter;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.DateFormat}: how dates are written to CSV. */
public enum DateFormat {
	/** 31.12.2024 */
	DD_MM_YYYY("dd.MM.yyyy"),
	/** 20241231 */
	YYYYMMDD("yyyyMMdd"),
	/** 2024-12-31 */
	YYYY_MM_DD("yyyy-MM-dd");

	private final DateTimeFormatter formatter;

	DateFormat(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern);
	}

	DateTimeFormatter getFormatter() {
		return formatter;
	}
}
