package com.calnolio.lisa.log;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.log.LogEntry}.
 * <p>
 * A log message with XML details (e.g. a process log).
 */
public final class LogEntry {

	private final String message;
	private final LNElement details;

	private LogEntry(String message, LNElement details) {
		this.message = message;
		this.details = details;
	}

	/** @return the entry of {@code message} with {@code details} */
	public static LogEntry create(String message, LNElement details) {
		return new LogEntry(message, details);
	}

	public String getMessage() {
		return message;
	}

	public LNElement getDetails() {
		return details;
	}

	@Override
	public String toString() {
		return details == null ? message : message + System.lineSeparator() + details;
	}
}
