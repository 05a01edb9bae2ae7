package ln.base_encode;

/** Stands in for the framework type {@code ln.base_encode.DecodingException}. */
public class DecodingException extends java.lang.RuntimeException {
}
