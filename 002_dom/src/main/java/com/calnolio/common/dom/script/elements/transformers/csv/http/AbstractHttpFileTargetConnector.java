/*
 * Streams pipeline output as the body of an HTTP POST and checks the server's answer when the run
 * ends. createPrintWriter or createOutputStream calls sendRequest, which builds the URL and sets
 * headers, timeout and basic authentication. It then connects a pipe whose read end feeds the
 * request body and starts the request, so writes to the returned writer or stream go into the
 * pipe's write end. finishExecution waits on the stored response future and turns any status other
 * than OK into a ScriptExecutionException. Subclasses supply the base URL, credentials and
 * timeout.
 */
package com.calnolio.common.dom.script.elements.transformers.csv.http;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.pipe.Pipe;
import com.calnolio.base.time.Duration;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.UriEncodingUtil;
import com.calnolio.common.dom.script.elements.providers.text.TextConverterUtil;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetConnector;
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

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.base_util.Base64;
import ln.base_util.EncodingUtil;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

abstract class AbstractHttpFileTargetConnector<E extends HTTPFileTargetContainer> implements FileTargetConnector<E> {

   private static final String USER_AGENT = "CalnoLio.LNScript";
   // a PrintStream feeding the request body pipe
   private OutputStream requestOutput;
   /**
    * Set by sendRequest together with requestOutput and read by finishExecution. If no writer or
    * stream was ever requested it stays null, and finishExecution does nothing.
    */
   private Future<Response> responseFuture;

   @Override
   public PrintWriter createPrintWriter(
         PipelineEntryElement context,
         ScriptExecutionContext executionContext,
         E fileTargetContainer,
         String encoding)
         throws ScriptExecutionException {

      try {
         sendRequest(context, executionContext, fileTargetContainer);
         // The writer wraps requestOutput, so text is encoded with the given charset and travels
         // through the pipe into the request body.
         return new PrintWriter(new BufferedWriter(new OutputStreamWriter(requestOutput, encoding)));
      } catch (IOException | ClientException | URISyntaxException e) {
         throw new ScriptExecutionException(e);
      }
   }

   @Override
   public OutputStream createOutputStream(
         PipelineEntryElement context,
         ScriptExecutionContext executionContext,
         E fileTargetContainer ) throws ScriptExecutionException {

      try {
         sendRequest(context, executionContext, fileTargetContainer);
         return requestOutput;
      } catch (IOException | ClientException | URISyntaxException e) {
         throw new ScriptExecutionException(e);
      }
   }

   @Override
   public void finishExecution() throws ScriptExecutionException {

      if (responseFuture != null) {

         // Waits for the request to complete; try-with-resources closes the response whether the
         // status check passes or throws.
         try (Response response = responseFuture.get()) {

            HttpStatus responseCode = response.status();
            // Only exactly OK counts as success; any other status, other 2xx codes included, fails
            // the step.
            if (responseCode != HttpStatus.OK) {

               // The response body, read as UTF-8, becomes the error text when it has content; an
               // empty body falls back to a message carrying the numeric status code.
               String details = response.bodyAsString(StandardCharsets.UTF_8);

               if (!StringUtil.isEmpty(details)) {
                  throw new ScriptExecutionException((Data) TextBlock.safeValueOf(details));
               }
               else {
                  throw new ScriptExecutionException((Data) UIText.textDE("Der Vorgang ist auf dem Server fehlgeschlagen! (ResponseCode: %1)")
                        .param("%1", responseCode.code())
                        .build() );
               }
            }
         } catch (IOException | InterruptedException e) {
            throw new ScriptExecutionException(e);
         } catch (ExecutionException e) {
            // Unwraps the failure from the asynchronous send, so the caller sees the client's own
            // exception and not the future's wrapper.
            throw new ScriptExecutionException(e.getCause());
         }
      }
   }

   @Override
   public void logDebugDetails(
         PipelineEntryElement context,
         ScriptExecutionContext executionContext,
         ProcessLogger logger,
         E fileTargetContainer) throws ScriptExecutionException {

      // Builds the URL the same way sendRequest does, so the debug detail shows the resolved and
      // encoded URL that is posted to.
      String detail = buildRequestUrl(context, executionContext, fileTargetContainer);
      logger.setDebugDetails((Data) TextBlock.safeValueOf(detail));
   }

   protected abstract String getDatabaseTargetURL(E fileTargetContainer) throws ScriptExecutionException;

   protected abstract Password getPassword();

   protected abstract Name getUser();

   /**
    * A value of zero or less means sendRequest sets no timeout on the request.
    */
   abstract int getTimeout();

   protected void handleLogIn(
         E fileTargetContainer,
         Request request) throws ScriptExecutionException {

      Name user = getUser();

      // Credentials are added only when a user is configured; a NIL user leaves out the
      // Authorization header and the password is never read.
      if (!user.isNIL()) {

         String userAndPassword = user.stringValue() + ':' + getPassword().stringValue();
         // User and password are joined by a colon. For example, user u and password p give Basic
         // followed by the Base64 encoding of u:p.
         String basicAuth = "Basic " + Base64.encode(userAndPassword);

         request.header("Authorization", basicAuth);
      }
   }

   private String buildRequestUrl(PipelineEntryElement context,
                                  ScriptExecutionContext executionContext,
                                  E fileTargetContainer) throws ScriptExecutionException {

      String baseURL = getDatabaseTargetURL(fileTargetContainer);

      if (!StringUtil.isEmpty(fileTargetContainer.getUrlParameters())) {

         String addParams;
         if (baseURL.contains("=")) {
            addParams = "&";
         }
         else {
            addParams = "?";
         }
         baseURL = baseURL + addParams + fileTargetContainer.getUrlParameters();
      }

      // construct uri
      String url = TextConverterUtil.replaceCharacters(context, baseURL, executionContext);
      // Placeholders were replaced after the parameters were appended, so both parts are resolved
      // before the whole URL is encoded for the URI constructor.
      url = UriEncodingUtil.getUriEncodedUrl(url);
      return url;
   }

   @NotNull
   private String encodeUrl(String targetURL) {

      String result = EncodingUtil.encodeURLRemoveLineFeeds(targetURL);
      result = result.replace("[", "%5B");
      result = result.replace("]", "%5D");

      return result;
   }

   private void sendRequest(
         PipelineEntryElement context,
         ScriptExecutionContext executionContext,
         E fileTargetContainer) throws ScriptExecutionException, IOException, ClientException, URISyntaxException {

      String url = buildRequestUrl(context, executionContext, fileTargetContainer);

      // A URL that is still not a valid URI throws URISyntaxException here, before any pipe or
      // request exists, so nothing has to be closed.
      URI uri = new URI(url);

      // The read end becomes the body source of the POST, and the write end backs requestOutput.
      Pipe pipe = Pipe.of(8192);

      try {

         Request request = Request.POST(uri, pipe::readTunnel)
               .proxy(ApplicationConfig.get().getWebProxyConfig().toProxySettings())
               .header("User-Agent", USER_AGENT)
               .header("Accept", "text/plain");

         int timeout = getTimeout();
         if (timeout > 0) {
            request.timeout(Duration.of(timeout));
         }

         // Configured headers are sent only while the flag is on; with the flag off the list is
         // ignored even when it has entries.
         if (fileTargetContainer.isHeaderEnabled()) {

            for (HTTPHeader header : fileTargetContainer.getHttpHeaderList()) {

               request.header(header.getKey(), header.getValue());
            }
         }

         // Runs after all other headers are set, so an override can add its own credentials.
         handleLogIn(fileTargetContainer, request);

         requestOutput = new PrintStream(JdkIoBridge.asJdkOutputStream(pipe.writeTunnel()));

         // send hands back a future, not a response; finishExecution collects it.
         responseFuture = request.send();

      } catch (ClientException | RuntimeException | Error e) {
         // close all resources if an exception occurs
         try {
            // Closing both pipe ends means no side waits on a request that never started. A close
            // failure is only logged, so the original exception is the one rethrown.
            pipe.readTunnel().close();
            pipe.writeTunnel().close();
         } catch (IOException i) {
            Logger.fatal(i);
         }
         try {
            if (requestOutput != null) {
               requestOutput.close();
            }
         } catch (IOException i) {
            Logger.fatal(i);
         }
         throw e;
      }
   }
}
