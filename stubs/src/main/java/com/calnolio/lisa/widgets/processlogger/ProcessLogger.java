package com.calnolio.lisa.widgets.processlogger;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ProcessLogger}. */
public class ProcessLogger {
}
