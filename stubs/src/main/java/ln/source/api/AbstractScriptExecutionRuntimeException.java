package ln.source.api;

/**
 * Stands in for the framework type {@code ln.source.api.AbstractScriptExecutionRuntimeException}: carries a
 * {@link ScriptExecutionException} through code that can't declare it, to be thrown again where it can.
 */
public abstract class AbstractScriptExecutionRuntimeException extends java.lang.RuntimeException {
	protected AbstractScriptExecutionRuntimeException(ScriptExecutionException cause) {
		super(cause.getMessage(), cause);
	}

	/** Throws the carried checked exception. */
	public void throwScriptExecutionException() throws ScriptExecutionException {
		throw (ScriptExecutionException) getCause();
	}
}
