package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.IllegalDataException}. */
public class IllegalDataException extends java.lang.RuntimeException {
}
