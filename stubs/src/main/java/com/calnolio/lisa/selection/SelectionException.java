package com.calnolio.lisa.selection;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.selection.SelectionException}.
 * <p>
 * Rejects a selection; the message tells the user why. Unchecked: the validators declare it, and callers also
 * catch it around code that throws no checked exception.
 */
public class SelectionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Data messageData;

	public SelectionException(Data message) {
		super(String.valueOf(message));
		this.messageData = message;
	}

	/** @return the message for the user */
	public Data getMessageData() {
		return messageData;
	}
}
