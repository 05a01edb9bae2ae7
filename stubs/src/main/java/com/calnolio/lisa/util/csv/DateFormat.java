package com.calnolio.lisa.util.csv;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.DateFormat}. */
public enum DateFormat {
	DD_MM_YYYY, YYYYMMDD, YYYY_MM_DD;
}
