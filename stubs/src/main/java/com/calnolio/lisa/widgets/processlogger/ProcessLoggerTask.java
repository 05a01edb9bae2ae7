package com.calnolio.lisa.widgets.processlogger;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask}. */
public abstract class ProcessLoggerTask {
}
