package com.calnolio.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;

import com.calnolio.http.HttpStatus;

/** Stands in for the framework type {@code com.calnolio.http.client.Response}: the response to a {@link Request}. */
public class Response implements AutoCloseable {

	private final HttpResponse<InputStream> response;

	Response(HttpResponse<InputStream> response) {
		this.response = response;
	}

	public HttpStatus status() {
		return HttpStatus.valueOf(response.statusCode());
	}

	/** The body as a stream; closing it ends the response. */
	public InputStream body() {
		return response.body();
	}

	/** The (rest of the) body as text. */
	public String bodyAsString(Charset charset) throws IOException {
		return new String(response.body().readAllBytes(), charset);
	}

	@Override
	public void close() throws IOException {
		response.body().close();
	}
}
