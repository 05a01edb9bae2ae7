package ln.base_util.queryprocessor;

/** Stands in for the framework type {@code ln.base_util.queryprocessor.QueryException}. */
public class QueryException extends java.lang.RuntimeException {
}
