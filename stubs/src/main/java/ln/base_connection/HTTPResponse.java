package ln.base_connection;

import java.io.InputStream;

/** Stands in for the framework type {@code ln.base_connection.HTTPResponse}: the answer to a request of an {@link HTTPConnection}. */
public class HTTPResponse {

	private final String contentType;
	private final InputStream content;

	/**
	 * @param statusCode  the HTTP status (not kept)
	 * @param contentType the content type of the body, or null
	 * @param content     the body
	 */
	public HTTPResponse(int statusCode, String contentType, InputStream content) {
		this.contentType = contentType;
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	/** The body; the reader closes it. */
	public InputStream getContentStream() {
		return content;
	}
}
