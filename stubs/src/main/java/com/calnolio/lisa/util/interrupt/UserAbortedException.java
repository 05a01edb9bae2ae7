package com.calnolio.lisa.util.interrupt;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.interrupt.UserAbortedException}: the user stopped a
 * running operation. Unchecked, as the callers catch it around calls of many kinds.
 */
public class UserAbortedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserAbortedException() {
		super("Abbruch durch den Benutzer");
	}
}
