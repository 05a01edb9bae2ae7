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

	public abstract boolean isOpened();

	/** HTTP has no way to break off other than closing. */
	@Override
	public void abort() {
		close();
	}

	/** The transport; implementations that know their server add its address. */
	@Override
	public ConnectionInfo getConnectionInfo() throws IOException {
		return new ConnectionInfo("java.net.http", String.valueOf(Runtime.version()), "HTTP", "1.1", "");
	}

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
