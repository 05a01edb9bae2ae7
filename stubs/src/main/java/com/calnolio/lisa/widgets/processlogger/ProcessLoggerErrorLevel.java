package com.calnolio.lisa.widgets.processlogger;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel}.
 * <p>
 * The outcome of a logged process, from best to worst; a process has the worst level of its entries and children.
 */
public enum ProcessLoggerErrorLevel {
	OK, WARNING, ERROR, ABORTED_BY_USER;

	/** @return the worse of this level and the other */
	public ProcessLoggerErrorLevel max(ProcessLoggerErrorLevel other) {
		return other.ordinal() > ordinal() ? other : this;
	}
}
