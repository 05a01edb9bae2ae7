package calnolio.api.rest.exceptions;

/** Stands in for the framework type {@code calnolio.api.rest.exceptions.ResourceException}: a REST resource could not be read or written. */
public class ResourceException extends RuntimeException {
	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
