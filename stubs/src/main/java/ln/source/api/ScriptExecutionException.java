package ln.source.api;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;

/**
 * Stands in for the framework type {@code ln.source.api.ScriptExecutionException}. A checked framework exception:
 * its message is a value to show ({@link #getMessageData()}), taken from the cause when only a cause is given.
 */
public class ScriptExecutionException extends LNCheckedException {

	public ScriptExecutionException(Data message) {
		super(message);
	}

	public ScriptExecutionException(Throwable cause) {
		super(cause);
	}

	public ScriptExecutionException(Data message, Throwable cause) {
		super(message, cause);
	}
}
