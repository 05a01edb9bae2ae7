package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.ScriptExecutionException}. */
public class ScriptExecutionException extends java.lang.RuntimeException {
}
