package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.ScriptExecutionAbortedException}. */
public class ScriptExecutionAbortedException extends java.lang.RuntimeException {
}
