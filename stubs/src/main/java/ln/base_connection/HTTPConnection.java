package ln.base_connection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_connection.HTTPConnection}: a connection to an HTTP server on which
 * requests are made with paths relative to the server's base address. The transport is the implementations' (the
 * platform's connection service).
 */
public abstract class HTTPConnection implements Connection, AutoCloseable {

	/** Opens the connection (logs in where needed). */
	public abstract void open() throws IOException;

	/** Closes the connection (logs out where needed). */
	@Override
	public abstract void close();

	/** Ends the connection at once. */
	public abstract void abort();

	public abstract boolean isOpened();

	/** What is known about the server. */
	public abstract ConnectionInfo getConnectionInfo() throws IOException;

	/** GET {@code uri}, accepting the given content types. */
	public abstract HTTPResponse executeGet(Text uri, String acceptedContentTypes) throws IOException;

	/** POST the body of the given content type to {@code uri} with the query parameters. */
	public abstract HTTPResponse executePost(Text uri, String contentType, InputStream body, String acceptedContentTypes,
			Map<String, String> queryParameters) throws IOException;

	/** PUT the body of the given content type to {@code uri} with the query parameters. */
	public abstract HTTPResponse executePut(Text uri, String contentType, InputStream body, String acceptedContentTypes,
			Map<String, String> queryParameters) throws IOException;

	/** DELETE {@code uri}, sending the given headers. */
	public abstract HTTPResponse executeDelete(Text uri, String acceptedContentTypes, Map<String, String> headers)
			throws IOException;
}
