package ln.base_util.exception;

/** Stands in for the framework type {@code ln.base_util.exception.NotSupportedException}. */
public class NotSupportedException extends java.lang.RuntimeException {
}
