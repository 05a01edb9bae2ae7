package ln.base_data;

/** Stands in for the framework type {@code ln.base_data.InvalidDataException}: a value that is not valid for its type. */
public class InvalidDataException extends java.lang.RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidDataException(String message) {
		super(message);
	}

	public InvalidDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
