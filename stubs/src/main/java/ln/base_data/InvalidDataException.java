package ln.base_data;

/** Stands in for the framework type {@code ln.base_data.InvalidDataException}. */
public class InvalidDataException extends java.lang.RuntimeException {
}
