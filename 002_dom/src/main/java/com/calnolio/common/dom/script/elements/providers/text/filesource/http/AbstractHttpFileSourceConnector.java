/*
 * Builds an HTTP request for a file source and returns the response body as the stream to read.
 * The URL comes from buildRequestUrl, which joins the subclass's base URL with the container's URL
 * parameters. createInputStream, logDebugDetails and getURI each build the URL anew, so all three
 * see the same resolved address. Subclasses supply the base URL, the login and the timeout. A new
 * HttpClient is made for each stream, using the application's web proxy settings.
 */
package com.calnolio.common.dom.script.elements.providers.text.filesource.http;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.UriEncodingUtil;
import com.calnolio.common.dom.script.elements.providers.text.TextConverterUtil;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceConnector;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPHeader;
import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.TextBlock;
import ln.base_data.uri.HTTPURI;
import ln.base_data.uri.URIData;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a file source from an HTTP server: a GET request, or a POST request when the container
 * sends a body, to the subclass's URL with the container's URL parameters, headers and basic
 * authentication. The response body is the file content; any status but 200 fails.
 */
abstract class AbstractHttpFileSourceConnector<C extends HTTPFileSourceContainer> implements FileSourceConnector<C> {

	/**
	 * Sent as the User-Agent header of every request.
	 */
	private static final String USER_AGENT = "CalnoLio.LNScript";

	@Override
	public InputStream createInputStream(PipelineEntryElement element, @Nullable ScriptExecutionContext context, C container) throws ScriptExecutionException {
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(new URI(buildRequestUrl(element, context, container)))
			        .header("User-Agent", USER_AGENT);
			// A value of 0 or less sets no timeout on the request.
			int timeout = getTimeoutSeconds();
			if (timeout > 0) {
				request.timeout(Duration.ofSeconds(timeout));
			}
			if (container.isHeaderEnabled()) {
				for (HTTPHeader header : container.getHttpHeaderList()) {
					// A header with a null or empty value is still sent, with an empty value.
					request.header(header.getKey(), StringUtil.isEmpty(header.getValue()) ? "" : header.getValue());
				}
			}
			Name user = getUser();
			// Basic authentication encodes "user:password" as UTF-8 and then as Base64. A NIL user
			// sends no Authorization header.
			if (!user.isNIL()) {
				String userAndPassword = user.stringValue() + ':' + getPassword().stringValue();
				request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8)));
			}
			// The request is a POST only when the body is enabled and its text is not null. An
			// enabled body with null text falls back to GET.
			if (container.isBodyEnabled() && container.getBodyText() != null) {
				request.POST(HttpRequest.BodyPublishers.ofString(container.getBodyText(), StandardCharsets.UTF_8));
			} else {
				request.GET();
			}

			// Redirect.NORMAL follows redirects, except those from HTTPS to HTTP.
			HttpClient client = HttpClient.newBuilder().proxy(ApplicationConfig.get().getWebProxyConfig().toProxySettings())
			        .followRedirects(HttpClient.Redirect.NORMAL).build();
			HttpResponse<InputStream> response = client.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
			// Only status 200 counts as success. On any other status the error body is read in
			// full and becomes the message. The message naming the status code is used only when
			// that body is empty.
			if (response.statusCode() != 200) {
				String details;
				try (InputStream body = response.body()) {
					details = new String(body.readAllBytes(), StandardCharsets.UTF_8);
				}
				if (!StringUtil.isEmpty(details)) {
					throw new ScriptExecutionException((Data) TextBlock.safeValueOf(details));
				}
				throw new ScriptExecutionException((Data) UIText.textDE("Der Vorgang ist auf dem Server fehlgeschlagen! (ResponseCode: %1)")
				        .param("%1", response.statusCode()).build());
			}
			// On success the open body stream goes to the caller, which has to close it.
			return response.body();
		} catch (IOException | URISyntaxException e) {
			throw new ScriptExecutionException(e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that was cleared when the exception was thrown, so
			// callers further up can still see it.
			Thread.currentThread().interrupt();
			throw new ScriptExecutionException(e);
		}
	}

	@Override
	public void logDebugDetails(ProcessLogger logger, PipelineEntryElement element, @Nullable ScriptExecutionContext context, C container) throws ScriptExecutionException {
		// Logs the fully resolved URL, including any parameters; the session ID is masked.
		logger.setDebugDetails((Data) TextBlock.safeValueOf(buildRequestUrl(element, context, container).replaceAll("([?&]sessionID=)[^&#]*", "$1***")));
	}

	@Override
	public URIData getURI(PipelineEntryElement element, @Nullable ScriptExecutionContext context, C container) throws ScriptExecutionException {
		return HTTPURI.valueOf(buildRequestUrl(element, context, container));
	}

	/**
	 * Returns the base URL before the container's URL parameters are appended. It may already
	 * carry a query.
	 */
	protected abstract String getDatabaseSourceURL(C container) throws ScriptExecutionException;

	protected abstract Password getPassword();

	protected abstract Name getUser();

	/**
	 * @return the timeout of the request in seconds; 0 or less for none
	 */
	abstract int getTimeoutSeconds();

	private String buildRequestUrl(PipelineEntryElement element, @Nullable ScriptExecutionContext context, C container) throws ScriptExecutionException {
		String baseURL = getDatabaseSourceURL(container);
		if (!StringUtil.isEmpty(container.getUrlParameters())) {
			baseURL = baseURL + (baseURL.contains("=") ? "&" : "?") + container.getUrlParameters();
		}
		return UriEncodingUtil.getUriEncodedUrl(TextConverterUtil.replaceCharacters(element, baseURL, context));
	}
}
