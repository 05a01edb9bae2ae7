package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.AbstractScriptExecutionRuntimeException}. */
public class AbstractScriptExecutionRuntimeException extends java.lang.RuntimeException {
}
