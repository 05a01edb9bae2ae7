package com.calnolio.lisa.widgets.processlogger;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger}. */
public class StringBufferProcessLogger extends com.calnolio.lisa.widgets.processlogger.ProcessLogger {
}
