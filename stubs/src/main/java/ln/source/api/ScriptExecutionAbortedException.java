package ln.source.api;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.source.api.ScriptExecutionAbortedException}: the run was aborted by the user. */
public class ScriptExecutionAbortedException extends ScriptExecutionException {
	public ScriptExecutionAbortedException(Data message) {
		super(message);
	}

	public ScriptExecutionAbortedException(Throwable cause) {
		super(cause);
	}
}
