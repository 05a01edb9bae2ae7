package ln.base_connection;

/** Stands in for the framework type {@code ln.base_connection.UnknownContentTypeException}. */
public class UnknownContentTypeException extends java.lang.RuntimeException {
}
