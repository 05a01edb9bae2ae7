package ln.base_data.exception;

/** Stands in for the framework type {@code ln.base_data.exception.LNIOException}. */
public class LNIOException extends java.io.IOException {
}
