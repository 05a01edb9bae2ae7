/*
 * Supplies the URL and login that the HTTP file source base class needs to read from a CalnoLio
 * model. getURL, getSourceDescription and the static buildURL all start from getActionURL, which
 * takes server and model from the environment for a local connection, from the connection config
 * otherwise, and throws when either ends up empty. buildURL then appends the configuration's URL
 * parameters and, only for a local connection with a session ID, a sessionID parameter. The four
 * fields are set once in the constructor and only read afterwards.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.CalnoLioHttpConnectionConfiguration;

import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Reads files from a CalnoLio model over its HTTP file interface
 * ({@code <server>/file/<model>/<action>}, e.g. {@code readFacts}). A local connection uses the
 * server, model and session of the running environment; otherwise the configured server,
 * database and login are used.
 */
public class LNDatabaseFileSourceConnector extends AbstractHTTPFileSourceConnector<CalnoLioHttpConnectionConfiguration> {

  private final EnvironmentConfiguration environmentConfiguration;
  private final CalnoLioConnectionConfig connectionConfig;
  /**
   * Chooses between the environment's server, model and session and the configured server,
   * database and login for every URL and login of this connector.
   */
  private final boolean localConnection;
  private final int timeoutSeconds;

  public LNDatabaseFileSourceConnector(EnvironmentConfiguration environmentConfiguration, CalnoLioConnectionConfig connectionConfig,
                                       boolean localConnection, int timeoutSeconds) {
    this.environmentConfiguration = environmentConfiguration;
    this.connectionConfig = connectionConfig;
    this.localConnection = localConnection;
    this.timeoutSeconds = timeoutSeconds;
  }

  @Override
  public String getSourceDescription(CalnoLioHttpConnectionConfiguration connectionConfiguration) throws ScriptExecutionException {
    // The base URL of the action, without URL parameters or session.
    return getActionURL(environmentConfiguration, connectionConfig, localConnection, connectionConfiguration);
  }

  @Override
  protected String getURL(CalnoLioHttpConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    return buildURL(environmentConfiguration, connectionConfig, localConnection, connectionConfiguration, contextProvider, provider);
  }

  @Override
  protected Name getUser() {
    // A local connection is authenticated by the environment's session instead.
    return localConnection ? Name.NIL : connectionConfig.getUser();
  }

  /**
   * Paired with getUser: the base class sends an Authorization header only for a non-NIL user, so
   * for a local connection no login is sent.
   */
  @Override
  protected Password getPassword() {
    return localConnection ? Password.NIL : connectionConfig.getPassword();
  }

  /**
   * The base class sets a request timeout only when this is greater than zero.
   */
  @Override
  int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  /**
   * The URL of the configured action with the configuration's URL parameters and, for a local
   * connection, the session of the environment. Shared with the target connector.
   */
  static String buildURL(EnvironmentConfiguration environmentConfiguration, CalnoLioConnectionConfig connectionConfig, boolean localConnection,
                         CalnoLioHttpConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    StringBuilder url = new StringBuilder(getActionURL(environmentConfiguration, connectionConfig, localConnection, connectionConfiguration));
    String urlParams = connectionConfiguration.getURLParameter(contextProvider, provider);
    if (!urlParams.isEmpty()) {
      url.append('?').append(urlParams);
    }
    // Read on each call but appended only for a local connection; the base class masks its value
    // in the debug log.
    String sessionID = environmentConfiguration.getSessionID();
    if (localConnection && !StringUtil.isEmpty(sessionID)) {
      // Example: parameters a=1 and session S give ...?a=1&sessionID=S; without parameters the
      // result is ...?sessionID=S.
      url.append(urlParams.isEmpty() ? '?' : '&').append("sessionID=").append(sessionID);
    }
    return url.toString();
  }

  private static String getActionURL(EnvironmentConfiguration environmentConfiguration, CalnoLioConnectionConfig connectionConfig, boolean localConnection,
                                     CalnoLioHttpConnectionConfiguration connectionConfiguration) throws ScriptExecutionException {
    String server = null;
    String model = null;
    if (localConnection) {
      // If host or model key is null, server and model stay null and the check below throws.
      if (environmentConfiguration.getHTTPHost() != null && environmentConfiguration.getModelKey() != null) {
        server = environmentConfiguration.getHTTPHost().getURL();
        model = environmentConfiguration.getModelKey().toString();
      }
    } else if (!connectionConfig.isNIL()) {
      server = (connectionConfig.isSSL() ? "https://" : "http://") + connectionConfig.getHost().stringValue() + ':' + connectionConfig.getPort().intValue();
      model = connectionConfig.getDatabase().stringValue();
    }
    // Also reached for a non-local connection whose config is NIL, since then nothing was
    // assigned.
    if (StringUtil.isEmpty(server) || StringUtil.isEmpty(model)) {
      throw new ScriptExecutionException(UIText.DE("Die Verbindung zum CalnoLio-Server ist nicht konfiguriert!"));
    }
    return server + "/file/" + model + '/' + connectionConfiguration.getActionType().getOperation();
  }
}
