package com.calnolio.lisa.olap;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.OLAPAPIException}.
 * <p>
 * An OLAP server (here: the stand-in of {@code com.calnolio.lisa.connections.olap}) refused a request.
 */
public class OLAPAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	public OLAPAPIException(String message) {
		super(message);
	}

	public OLAPAPIException(String message, Throwable cause) {
		super(message, cause);
	}
}
