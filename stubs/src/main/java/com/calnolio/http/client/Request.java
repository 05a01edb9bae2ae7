package com.calnolio.http.client;

import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import com.calnolio.base.time.Duration;

/**
 * Stands in for the framework type {@code com.calnolio.http.client.Request}: an HTTP request, sent with the JDK's
 * {@link HttpClient}.
 */
public class Request {

	private final HttpRequest.Builder builder;
	private ProxySelector proxy;

	private Request(HttpRequest.Builder builder) {
		this.builder = builder;
	}

	/** A POST to {@code uri}; the body is read from the stream that {@code body} gives when the request is sent. */
	public static Request POST(URI uri, Supplier<? extends InputStream> body) {
		return new Request(HttpRequest.newBuilder(uri).POST(HttpRequest.BodyPublishers.ofInputStream(body)));
	}

	/** A GET of {@code uri}. */
	public static Request GET(URI uri) {
		return new Request(HttpRequest.newBuilder(uri).GET());
	}

	/** Sends the request through {@code proxy}; null means the system's default proxy settings. */
	public Request proxy(ProxySelector proxy) {
		this.proxy = proxy;
		return this;
	}

	public Request header(String name, String value) {
		builder.header(name, value);
		return this;
	}

	/** The longest time to wait for the response. */
	public Request timeout(Duration timeout) {
		builder.timeout(timeout.toJdkDuration());
		return this;
	}

	/** Sends the request; the response arrives through the future. */
	public Future<Response> send() throws ClientException {
		try {
			HttpClient client = HttpClient.newBuilder().proxy(proxy != null ? proxy : ProxySelector.getDefault())
					.followRedirects(HttpClient.Redirect.NORMAL).build();
			return client.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofInputStream()).thenApply(Response::new);
		} catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
			throw new ClientException("request can't be sent: " + e.getMessage(), e);
		}
	}
}
