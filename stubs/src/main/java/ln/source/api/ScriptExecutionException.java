package ln.source.api;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.source.api.ScriptExecutionException}. */
public class ScriptExecutionException extends java.lang.Exception {
	private final Data messageData;

	public ScriptExecutionException(Data message) {
		super(message == null ? null : message.toString());
		this.messageData = message;
	}

	public ScriptExecutionException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.messageData = null;
	}

	public ScriptExecutionException(Data message, Throwable cause) {
		super(message == null ? null : message.toString(), cause);
		this.messageData = message;
	}

	/** The message as the data value it was given as, or {@code null} when the exception wraps a cause only. */
	public Data getMessageData() {
		return messageData;
	}
}
