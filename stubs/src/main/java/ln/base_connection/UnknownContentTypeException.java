package ln.base_connection;

import java.io.IOException;

/** Stands in for the framework type {@code ln.base_connection.UnknownContentTypeException}: a response in a content type that can't be read. */
public class UnknownContentTypeException extends IOException {

	private static final long serialVersionUID = 1L;

	public UnknownContentTypeException(String contentType) {
		super("unknown content type: " + contentType);
	}
}
