package com.calnolio.lisa.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.MessageAppender}.
 * <p>
 * Something messages are appended to, e.g. a console.
 */
public interface MessageAppender {

	/** Appends the message as it is. */
	void append(Data message);

	/** Appends the message and ends the line. */
	default void appendLine(Data message) {
		append(TextBlock.safeValueOf((message == null ? "" : message.toString()) + System.lineSeparator()));
	}

	/** Appends the message as a warning line. */
	default void appendWarning(Data message) {
		appendLine(TextBlock.safeValueOf("WARNUNG: " + (message == null ? "" : message.toString())));
	}

	/** Appends the failure with its stack trace. */
	default void appendError(Throwable error) {
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		appendLine(TextBlock.safeValueOf("FEHLER: " + trace));
	}
}
