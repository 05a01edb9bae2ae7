package ln.base_encode;

/**
 * Stands in for the framework type {@code ln.base_encode.DecodingException}: a stored string form can't be decoded.
 * Unchecked, because the callers catch it around decoders that don't declare it.
 */
public class DecodingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DecodingException(String message) {
		super(message);
	}

	public DecodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
