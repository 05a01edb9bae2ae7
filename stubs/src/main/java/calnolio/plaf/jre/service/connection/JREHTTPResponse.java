package calnolio.plaf.jre.service.connection;

import java.io.InputStream;

import calnolio.plaf.jre.service.res.messaging.ColumnBasedRequestReader;

import ln.base_connection.HTTPResponse;

/** Stand-in helper (no framework counterpart known): the response of an {@link AbstractJREHTTPConnection}: status, content type and body. */
public class JREHTTPResponse extends HTTPResponse implements ColumnBasedRequestReader.MessageResponse {
	private final int statusCode;
	private final String contentType;
	private final InputStream contentStream;

	public JREHTTPResponse(int statusCode, String contentType, InputStream contentStream) {
		super(statusCode, contentType, contentStream);
		this.statusCode = statusCode;
		this.contentType = contentType;
		this.contentStream = contentStream;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	/** The body; it can be read once. */
	@Override
	public InputStream getContentStream() {
		return contentStream;
	}
}
