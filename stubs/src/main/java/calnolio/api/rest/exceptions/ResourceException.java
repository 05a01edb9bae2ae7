package calnolio.api.rest.exceptions;

import ln.base_data.exception.LNCheckedException;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.rest.exceptions.ResourceException}: a REST resource could not be read or written. */
public class ResourceException extends LNCheckedException {
	public ResourceException(String message) {
		super(Text.valueOf(message));
	}

	public ResourceException(String message, Throwable cause) {
		super(Text.valueOf(message), cause);
	}
}
