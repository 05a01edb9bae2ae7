package com.calnolio.common.dom.script.elements.connections;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a connection element's connection config is invalid.
 */
public class InvalidConnectionConfigException extends LNCheckedException
{
	/**
	 * Creates an exception with the given cause. The user-friendly message is taken from the cause.
	 */
	public InvalidConnectionConfigException(Exception cause)
	{
		// Takes the user-facing message from the cause so the wrapper shows the same text.
		super(LNException.getMessageDataFrom(cause), cause);
	}

	/**
	 * Create a new {@link InvalidConnectionConfigException} with the given user-friendly message.
	 */
	public InvalidConnectionConfigException(@NotNull Data message)
	{
		super(message);
	}

	/**
	 * Creates an exception with the given cause and the given user-friendly message
	 */
	public InvalidConnectionConfigException(@NotNull Data message, Throwable cause)
	{
		super(message, cause);
	}
}
