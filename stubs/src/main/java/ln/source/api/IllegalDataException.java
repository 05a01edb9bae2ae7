package ln.source.api;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.source.api.IllegalDataException}: a value handed to a script is not allowed. */
public class IllegalDataException extends ScriptExecutionException {
	public IllegalDataException(Data message) {
		super(message);
	}

	public IllegalDataException(Data message, Throwable cause) {
		super(message, cause);
	}
}
