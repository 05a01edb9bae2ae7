package com.calnolio.lisa.widgets.processlogger;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel}. */
public enum ProcessLoggerErrorLevel {
	ABORTED_BY_USER, ERROR, OK;
}
