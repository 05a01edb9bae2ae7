package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.base.time.Duration;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.AbstractHTTPConnectionConfiguration;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.TextBlock;
import ln.base_data.uri.HTTPURI;
import ln.base_data.uri.URIData;
import ln.base_util.Base64;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Reads a file from an HTTP endpoint: the response body of a GET request, or of a POST request
 * when the configuration sends a body. Only status 200 counts as success; the caller owns and
 * closes the returned stream.
 */
public abstract class AbstractHTTPFileSourceConnector<T extends AbstractHTTPConnectionConfiguration> implements FileSourceConnector<T> {

  /**
   * Sent as User-Agent on every request of every subclass.
   */
  private static final String USER_AGENT = "CalnoLio.LNScript";

  @Override
  public InputStream createInputStream(T connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    try {
      // The URL passes through URLNormalizer first. A URL that java.net.URI still rejects ends as
      // a ScriptExecutionException through the URISyntaxException branch.
      URI uri = new URI(buildURL(connectionConfiguration, contextProvider, provider));
      Request request;
      // A body turns the request into a POST; the body text is resolved when the request is
      // built.
      if (connectionConfiguration.getIsBodyEnabled().isTrue()) {
        // The body is encoded once as UTF-8. The supplier opens a new stream over the same bytes
        // on every call, so the body can be read more than once.
        byte[] body = connectionConfiguration.getBody(provider, contextProvider).getBytes(StandardCharsets.UTF_8);
        request = Request.POST(uri, () -> new ByteArrayInputStream(body));
      } else {
        request = Request.GET(uri);
      }
      request.proxy(ApplicationConfig.get().getWebProxyConfig().toProxySettings())
             .header("User-Agent", USER_AGENT);

      int timeout = getTimeoutSeconds();
      if (timeout > 0) {
        request.timeout(Duration.of(timeout));
      }

      if (connectionConfiguration.getIsHeaderEnabled().isTrue()) {
        for (AbstractHTTPConnectionConfiguration.HTTPHeaderData httpHeaderData : connectionConfiguration.getHttpHeaderList()) {
          request.header(httpHeaderData.getKey().stringValue(), httpHeaderData.getValue().stringValue());
        }
      }

      // Login comes after the custom headers, as in the target connector.
      handleLogIn(request);

      // send() gives a future and get() blocks until the response arrives. Its failures come out
      // as ExecutionException and are unwrapped below.
      Response response = request.send().get();
      HttpStatus httpStatus = response.status();
      if (httpStatus != HttpStatus.OK) {
        String responseAsString;
        // The response is closed here only on the error path, after its body is read. On success
        // it stays open for the caller through the returned stream.
        try (response) {
          responseAsString = response.bodyAsString(StandardCharsets.UTF_8);
        }
        // A non-empty response body is shown as the error text, otherwise the status code.
        if (!StringUtil.isEmpty(responseAsString)) {
          throw new ScriptExecutionException(TextBlock.safeValueOf(responseAsString));
        } else {
          throw new ScriptExecutionException(UIText.textDE("Der Vorgang ist auf dem Server fehlgeschlagen! (ResponseCode: %1)")
                                                            .param("%1", httpStatus.code()).build());
        }
      }
      return response.body();
    } catch (IOException | ClientException | URISyntaxException e) {
      throw new ScriptExecutionException(e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that get() cleared, so code further up can still see the
      // interrupt.
      Thread.currentThread().interrupt();
      throw new ScriptExecutionException(e);
    } catch (ExecutionException e) {
      // Passes on the cause, so the error names the failure of the request and not the future's
      // wrapper.
      throw new ScriptExecutionException(e.getCause());
    }
  }

  @Override
  public URIData getURI(T connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    return HTTPURI.valueOf(buildURL(connectionConfiguration, contextProvider, provider));
  }

  @Override
  public void logDebugDetails(ProcessLogger debugLogger, T connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    // The URL is built again with the same normalization as the request, then masked before it
    // reaches the log.
    debugLogger.setDebugDetails(TextBlock.safeValueOf(maskSessionID(buildURL(connectionConfiguration, contextProvider, provider))));
  }

  /** The URL with the session ID of a local connection masked, for the process log. */
  static String maskSessionID(String url) {
    // Keeps the parameter name and replaces its value up to the next & or #. For example,
    // "...?a=1&sessionID=abc#x" becomes "...?a=1&sessionID=***#x". A name such as "xsessionID=" is
    // not matched.
    return url.replaceAll("([?&]sessionID=)[^&#]*", "$1***");
  }

  protected abstract String getURL(T connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException;

  protected abstract Name getUser();

  protected abstract Password getPassword();

  /**
   * A value of zero or below leaves the request at the client's default timeout.
   */
  abstract int getTimeoutSeconds();

  private void handleLogIn(Request request) {
    Name user = getUser();
    // A NIL user sends no Authorization header.
    if (!user.isNIL()) {
      // The credentials are joined as "user:password" before encoding. For user "u" and password
      // "p", "u:p" is encoded. Only the user decides whether the header is sent.
      request.header("Authorization", "Basic " + Base64.encode(user.stringValue() + ":" + getPassword().stringValue()));
    }
  }

  private String buildURL(T connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    // The request, getURI and the debug log all build the URL through this method, so they agree.
    return URLNormalizer.normalize(getURL(connectionConfiguration, contextProvider, provider));
  }
}
