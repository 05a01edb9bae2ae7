package com.calnolio.lisa.widgets.processlogger;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger}.
 * <p>
 * A logger whose log is not shown while it runs; its text is read afterwards from the element (see
 * {@link ProcessLogElement#toString()}).
 */
public class StringBufferProcessLogger extends ProcessLogger {
	public StringBufferProcessLogger() {
		super();
	}

	/** @return the text of the whole log */
	@Override
	public String toString() {
		return getProcessLogElement().toString();
	}
}
