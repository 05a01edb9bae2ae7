package com.calnolio.lisa.help;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.help.HelpNotAvailableException}.
 * <p>
 * The help (or a help topic) can't be had.
 */
public class HelpNotAvailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HelpNotAvailableException(String message) {
		super(message);
	}

	public HelpNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
