package com.calnolio.lisa.connections.olap;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.olap.UnknownURLException}.
 * <p>
 * A URL names no kind of OLAP server known here.
 */
public class UnknownURLException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnknownURLException(String message) {
		super(message);
	}
}
