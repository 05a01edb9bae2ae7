/*
 * Streams file output to an HTTP endpoint as the body of a POST request. createOutputStream, and
 * createPrintWriter on top of it, builds the URL from the subclass and starts the request with the
 * read end of an in-memory pipe as its body. It returns a stream over the pipe's write end, and
 * the request is sent asynchronously. finish then waits for the response and turns any status
 * other than OK into a ScriptExecutionException. The pending response and the stream live in
 * instance fields, so each open replaces the previous one, and finish belongs after the body has
 * been written.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.pipe.Pipe;
import com.calnolio.base.time.Duration;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.AbstractHTTPConnectionConfiguration;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.base_util.Base64;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractHTTPFileTargetConnector<T extends AbstractHTTPConnectionConfiguration> implements FileTargetConnector<T> {

  /**
   * Set only by a successful openRequest; while it is still null, finish returns without doing
   * anything.
   */
  private Future<Response> responseFuture;
  /**
   * Sent as the User-Agent header of every request this class builds.
   */
  private static final String USER_AGENT = "CalnoLio.LNScript";

  /**
   * Wraps the pipe's write end in a PrintStream; it is assigned before send so that the failure
   * path in openRequest can close it.
   */
  private OutputStream outputStream;


  @Override
  public PrintWriter createPrintWriter(T connectionConfiguration, String encoding, final NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    try {
      // The request is opened first, then wrapped in a buffered writer for the given charset name;
      // an unknown name makes OutputStreamWriter throw an IOException, which is rethrown as
      // ScriptExecutionException.
      return new PrintWriter(new BufferedWriter(new OutputStreamWriter(createOutputStream(connectionConfiguration, encoding, contextProvider, provider), encoding)));
    } catch (IOException e) {
      throw new ScriptExecutionException(e);
    }
  }

  @Override
  public OutputStream createOutputStream(T connectionConfiguration, @Nullable String encoding, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    try {
      // openRequest fills outputStream and responseFuture as side effects; the stream is read from
      // the field afterwards.
      openRequest(connectionConfiguration, contextProvider, provider, encoding);
      return outputStream;
    } catch (IOException | ClientException | URISyntaxException e) {
      throw new ScriptExecutionException(e);
    }
  }

  @Override
  public void finish() throws ScriptExecutionException {
    if (responseFuture != null) {
      Response response;
      try {
        // Blocks until the server answers; an ExecutionException is unwrapped so the caller sees
        // the underlying cause.
        response = responseFuture.get();
        HttpStatus httpStatus;
        // try-with-resources closes the response on both the success and the error path.
        try (response) {
          httpStatus = response.status();

          // Only exactly OK passes, so other 2xx codes such as 201 or 204 are also reported as
          // failures.
          if (httpStatus != HttpStatus.OK) {
            // The body is read as UTF-8 whatever encoding was used for writing; a non-empty body
            // becomes the error text, otherwise a German message carries the numeric status code.
            String responseAsString = response.bodyAsString(StandardCharsets.UTF_8);
            if (!StringUtil.isEmpty(responseAsString)) {
              throw new ScriptExecutionException(TextBlock.safeValueOf(responseAsString));
            } else {
              throw new ScriptExecutionException(UIText.textDE("Der Vorgang ist auf dem Server fehlgeschlagen! (ResponseCode: %1)")
                                                                .param("%1", httpStatus.code()).build());
            }
          }
        }
      } catch (IOException | InterruptedException e) {
        throw new ScriptExecutionException(e);
      } catch (ExecutionException e) {
        throw new ScriptExecutionException(e.getCause());
      }
    }
  }

  @Override
  public void logDebugDetails(ProcessLogger debugLogger, T connectionConfiguration, NodeResolver contextProvider, DataProvider provider, String encoding) throws ScriptExecutionException {
    String debugURL = buildURL(connectionConfiguration, contextProvider, provider, encoding);
    // The URL is built exactly as for the real request, then passed through maskSessionID before
    // it reaches the debug log.
    debugLogger.setDebugDetails(TextBlock.safeValueOf(AbstractHTTPFileSourceConnector.maskSessionID(debugURL)));
  }

  protected abstract String getURL(T connectionConfiguration, NodeResolver contextProvider, DataProvider provider, @Nullable String encoding) throws ScriptExecutionException;

  protected abstract Name getUser();

  protected abstract Password getPassword();

  /**
   * Package-private, so only subclasses in this package can implement it; a value of zero or less
   * means no timeout is set on the request.
   */
  abstract int getTimeoutSeconds();

  /**
   * Adds Basic authentication only when a user is set: for user "a" and password "b" the header is
   * "Basic " plus the Base64 encoding of "a:b".
   */
  protected void handleLogIn(T connectionConfiguration, Request request) throws ScriptExecutionException {
    Name user = getUser();
    if (!user.isNIL()) {
      request.header("Authorization", "Basic " + Base64.encode(user.stringValue() +
                                                                       ":" + getPassword().stringValue()));

    }
  }

  private String buildURL(T connectionConfiguration, NodeResolver contextProvider, DataProvider provider, @Nullable String encoding) throws ScriptExecutionException {
    // Every URL from getURL is normalised before use, so the request and the debug log see the
    // same encoded form.
    return URLNormalizer.normalize(getURL(connectionConfiguration, contextProvider, provider, encoding));
  }

  private void openRequest(T connectionConfiguration, final NodeResolver contextProvider, DataProvider provider, @Nullable String encoding) throws ScriptExecutionException, IOException, ClientException, URISyntaxException {
    String url = buildURL(connectionConfiguration, contextProvider, provider, encoding);
    URI uri = new URI(url);
    // The request pulls its body from this pipe's read end while the caller pushes bytes into its
    // write end.
    Pipe pipe = Pipe.of(8192);
    try {
      // Uses the application's web proxy settings and asks for a plain-text response.
      Request request = Request.POST(uri, pipe::readTunnel)
                               .proxy(ApplicationConfig.get().getWebProxyConfig().toProxySettings())
                               .header("User-Agent", USER_AGENT)
                               .header("Accept", "text/plain");

      int timeout = getTimeoutSeconds();
      if (timeout > 0) {
        request.timeout(Duration.of(timeout));
      }

      //header für den request setzen
      if (connectionConfiguration.getIsHeaderEnabled().isTrue()) {
        for (AbstractHTTPConnectionConfiguration.HTTPHeaderData httpHeaderData : connectionConfiguration.getHttpHeaderList()) {
          request.header(httpHeaderData.getKey().stringValue(), httpHeaderData.getValue().stringValue());

        }
      }

      handleLogIn(connectionConfiguration, request);
      outputStream = new PrintStream(JdkIoBridge.asJdkOutputStream(pipe.writeTunnel()));

      this.responseFuture = request.send();
    } catch (ScriptExecutionException | ClientException | RuntimeException | Error e) {
      try {
        pipe.readTunnel().close();
        pipe.writeTunnel().close();
      } catch (IOException e1) {
        Logger.fatal(e1);
      }
      try {
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e1) {
        Logger.fatal(e1);
      }
      throw e;
    }
  }


}
