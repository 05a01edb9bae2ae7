package calnolio.plaf.jre.service.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import com.calnolio.lisa.web.client.ProxyConfig;

import ln.base_connection.ConnectionInfo;
import ln.base_connection.HTTPConnection;
import ln.base_connection.HTTPResponse;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.connection.AbstractJREHTTPConnection}: an HTTP
 * connection of the Java runtime ({@link HttpClient}) to a server: the URIs of the calls are resolved against its base
 * URL, the subclass adds its authentication to every request. A status 404 fails with
 * {@link RQLResourceNotFoundIOException}, any other error status with an {@link IOException} that names the status.
 */
public abstract class AbstractJREHTTPConnection extends HTTPConnection implements AutoCloseable {
	/** Stands in for the framework type {@code calnolio.plaf.jre.service.connection.AbstractJREHTTPConnection.RQLResourceNotFoundIOException}: the server has no resource at the URI (status 404). */
	public static class RQLResourceNotFoundIOException extends IOException {
		private static final long serialVersionUID = 1L;
		private final String uri;

		public RQLResourceNotFoundIOException(String uri, String message) {
			super(message);
			this.uri = uri;
		}

		/** The URI asked for. */
		public String getURI() {
			return uri;
		}
	}

	private final URI baseURI;
	private final ProxyConfig proxyConfig;
	private final Duration timeout;
	private HttpClient client;

	/**
	 * @param baseURL the server, as {@code http(s)://host:port}
	 * @param proxyConfig how to reach it; {@code null} for directly
	 * @param timeout the time-out of a call; {@code null} for none
	 */
	protected AbstractJREHTTPConnection(String baseURL, ProxyConfig proxyConfig, Duration timeout) {
		this.baseURI = URI.create(baseURL.endsWith("/") ? baseURL.substring(0, baseURL.length() - 1) : baseURL);
		this.proxyConfig = proxyConfig;
		this.timeout = timeout;
	}

	/** Adds the authentication (and whatever else the server needs) to a request. */
	protected abstract void authenticate(HttpRequest.Builder request);

	@Override
	public ConnectionInfo getConnectionInfo() {
		return new ConnectionInfo("java.net.http", System.getProperty("java.version"), "HTTP", null, baseURI.toString());
	}

	public synchronized void open() throws IOException {
		if (client != null) {
			return;
		}
		HttpClient.Builder builder = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL);
		if (timeout != null) {
			builder.connectTimeout(timeout);
		}
		if (proxyConfig != null && proxyConfig.getMode() != ProxyConfig.MODE_NONE) {
			builder.proxy(proxyConfig.toProxySettings());
		}
		client = builder.build();
	}

	public synchronized boolean isOpened() {
		return client != null;
	}

	@Override
	public synchronized void close() {
		client = null;
	}

	@Override
	public void abort() {
		close();
	}

	/** GET of the URI. */
	public HTTPResponse executeGet(Text uri, String acceptedContentTypes) throws IOException {
		return send(request(uri, acceptedContentTypes, Map.of()).GET(), uri);
	}

	/** POST of the content to the URI. */
	public HTTPResponse executePost(Text uri, String contentType, InputStream content, String acceptedContentTypes, Map<String, String> headers)
			throws IOException {
		return send(request(uri, acceptedContentTypes, headers).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofInputStream(() -> content)), uri);
	}

	/** PUT of the content to the URI. */
	public HTTPResponse executePut(Text uri, String contentType, InputStream content, String acceptedContentTypes, Map<String, String> headers)
			throws IOException {
		return send(request(uri, acceptedContentTypes, headers).header("Content-Type", contentType)
				.PUT(HttpRequest.BodyPublishers.ofInputStream(() -> content)), uri);
	}

	/** DELETE of the URI. */
	public HTTPResponse executeDelete(Text uri, String acceptedContentTypes, Map<String, String> headers) throws IOException {
		return send(request(uri, acceptedContentTypes, headers).DELETE(), uri);
	}

	private HttpRequest.Builder request(Text uri, String accept, Map<String, String> headers) throws IOException {
		String path = uri == null ? "" : uri.toString();
		URI target;
		try {
			target = path.startsWith("http://") || path.startsWith("https://") ? URI.create(path)
					: URI.create(baseURI + (path.startsWith("/") ? path : "/" + path));
		} catch (IllegalArgumentException e) {
			throw new IOException("Ungültige URI: " + path, e);
		}
		HttpRequest.Builder builder = HttpRequest.newBuilder(target);
		if (timeout != null) {
			builder.timeout(timeout);
		}
		if (accept != null && !accept.isEmpty()) {
			builder.header("Accept", accept);
		}
		if (headers != null) {
			headers.forEach((name, value) -> {
				if (value != null) {
					builder.header(name, value);
				}
			});
		}
		authenticate(builder);
		return builder;
	}

	private HTTPResponse send(HttpRequest.Builder request, Text uri) throws IOException {
		HttpClient c;
		synchronized (this) {
			if (client == null) {
				throw new IOException("Die Verbindung zu " + baseURI + " ist nicht geöffnet.");
			}
			c = client;
		}
		HttpResponse<InputStream> response;
		try {
			response = c.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Die Anfrage an " + uri + " wurde unterbrochen.", e);
		}
		int status = response.statusCode();
		if (status >= 400) {
			String body;
			try (InputStream in = response.body()) {
				body = new String(in.readNBytes(4096), StandardCharsets.UTF_8).trim();
			}
			String message = status + " " + reason(status) + ": " + uri + (body.isEmpty() ? "" : " (" + body + ")");
			if (status == 404) {
				throw new RQLResourceNotFoundIOException(String.valueOf(uri), message);
			}
			throw new IOException(message);
		}
		return new JREHTTPResponse(status, response.headers().firstValue("Content-Type").orElse(""), response.body());
	}

	private static String reason(int status) {
		return switch (status) {
		case 400 -> "Bad Request";
		case 401 -> "Unauthorized";
		case 403 -> "Forbidden";
		case 404 -> "Not Found";
		case 409 -> "Conflict";
		case 415 -> "Unsupported Media Type";
		case 500 -> "Internal Server Error";
		case 503 -> "Service Unavailable";
		default -> "HTTP-Fehler";
		};
	}
}
