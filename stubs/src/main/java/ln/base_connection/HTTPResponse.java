package ln.base_connection;

import java.io.InputStream;

/**
 * Stands in for the framework type {@code ln.base_connection.HTTPResponse}: the answer to a request of an
 * {@link HTTPConnection}; the connection's implementation gives it.
 */
public abstract class HTTPResponse {

	/** The HTTP status. */
	public abstract int getStatusCode();

	/** The content type of the body, or null. */
	public abstract String getContentType();

	/** The body; the reader closes it. */
	public abstract InputStream getContentStream();
}
