package ln.base_util.exception;

/** Stands in for the framework type {@code ln.base_util.exception.NotSupportedException}: the platform lacks a feature. */
public class NotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotSupportedException(String message) {
		super(message);
	}
}
