package com.calnolio.lisa.beans;

/** Stands in for the framework type {@code com.calnolio.lisa.beans.VetoException}: a listener rejects a change. */
public class VetoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public VetoException() {
		super();
	}

	public VetoException(String message) {
		super(message);
	}
}
