package com.calnolio.lisa.web.shared;

import java.io.IOException;
import java.util.List;

import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.web.shared.DifferentContentTypeHandler}.
 * <p>
 * Sends a request with the best content type the server accepts: first the platform's binary RQL format, then RQL
 * text, then CSV. When the server answers 415 (Unsupported Media Type), the request is sent again with the next type.
 */
public final class DifferentContentTypeHandler {

	/** The content types tried, best first. */
	public static final List<String> CONTENT_TYPES = List.of("application/ln-binary-rql", "application/rql", "text/csv");

	/** A request sent with a given content type. */
	@FunctionalInterface
	public interface ContentTypeRequest<T> {
		T send(String contentType) throws IOException, ScriptExecutionException;
	}

	private DifferentContentTypeHandler() {
	}

	/** @return the result of {@code request} sent with the first content type the server accepts */
	public static <T> T get(ContentTypeRequest<T> request) throws IOException, ScriptExecutionException {
		IOException unsupported = null;
		for (String contentType : CONTENT_TYPES) {
			try {
				return request.send(contentType);
			} catch (IOException e) {
				if (!isUnsupportedMediaType(e)) {
					throw e;
				}
				unsupported = e;
			}
		}
		throw unsupported;
	}

	private static boolean isUnsupportedMediaType(IOException e) {
		String message = e.getMessage();
		return message != null && (message.contains("415") || message.toLowerCase().contains("unsupported media type"));
	}
}
