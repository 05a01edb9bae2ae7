package com.calnolio.lisa.util;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.ValidationException}.
 * <p>
 * A setting or value did not pass its check; the message says why.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final transient Data<?> messageData;

	public ValidationException(Data<?> message) {
		super(message == null ? null : message.toString());
		this.messageData = message;
	}

	/** @return the message as data value */
	public Data<?> getMessageData() {
		return messageData;
	}
}
