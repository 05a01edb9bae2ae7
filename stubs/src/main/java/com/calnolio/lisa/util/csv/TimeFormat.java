package com.calnolio.lisa.util.csv;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.TimeFormat}. */
public enum TimeFormat {
	HH_MM_SS;
}
