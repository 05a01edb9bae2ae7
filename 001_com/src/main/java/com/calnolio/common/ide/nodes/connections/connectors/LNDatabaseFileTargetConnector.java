/*
 * Supplies the URL and login that the HTTP file target base class needs to write to a CalnoLio
 * model. The URL comes from the source connector's static buildURL, so for the same settings both
 * connectors pick server, model, URL parameters and session the same way. The four fields are set
 * once in the constructor and only read afterwards.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.CalnoLioHttpConnectionConfiguration;

import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Writes files to a CalnoLio model over its HTTP file interface, e.g. {@code writeFacts}; server,
 * model and login are taken as in {@link LNDatabaseFileSourceConnector}.
 */
public class LNDatabaseFileTargetConnector extends AbstractHTTPFileTargetConnector<CalnoLioHttpConnectionConfiguration> {

  private final EnvironmentConfiguration environmentConfiguration;
  private final CalnoLioConnectionConfig connectionConfig;
  private final boolean localConnection;
  /**
   * True takes server, model and session from the environment and sends no user or password; false
   * uses the connection config and its login.
   */
  private final int timeoutSeconds;

  public LNDatabaseFileTargetConnector(EnvironmentConfiguration environmentConfiguration, CalnoLioConnectionConfig connectionConfig,
                                       boolean localConnection, int timeoutSeconds) {
    this.environmentConfiguration = environmentConfiguration;
    this.connectionConfig = connectionConfig;
    this.localConnection = localConnection;
    this.timeoutSeconds = timeoutSeconds;
  }

  @Override
  protected String getURL(CalnoLioHttpConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider provider,
                          @Nullable String encoding) throws ScriptExecutionException {
    // The encoding is not part of the URL.
    return LNDatabaseFileSourceConnector.buildURL(environmentConfiguration, connectionConfig, localConnection, connectionConfiguration,
                                                  contextProvider, provider);
  }

  @Override
  protected Name getUser() {
    // A local connection is authenticated by the environment's session instead.
    return localConnection ? Name.NIL : connectionConfig.getUser();
  }

  /**
   * For a local connection both user and password are NIL together.
   */
  @Override
  protected Password getPassword() {
    return localConnection ? Password.NIL : connectionConfig.getPassword();
  }

  /**
   * Handed to the base class unchanged.
   */
  @Override
  int getTimeoutSeconds() {
    return timeoutSeconds;
  }
}
