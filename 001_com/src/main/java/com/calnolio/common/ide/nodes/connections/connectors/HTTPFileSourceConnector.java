/*
 * Binds AbstractHTTPFileSourceConnector to one fixed HTTPConnectionConfig. URL building,
 * credentials, timeout and the source description are all delegated to an HTTPConnectionHelper
 * built from that config.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEHTTPConnectionConfiguration;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

public class HTTPFileSourceConnector extends AbstractHTTPFileSourceConnector<IDEHTTPConnectionConfiguration> {

  private final HTTPConnectionHelper connectionHelper;

  public HTTPFileSourceConnector(HTTPConnectionConfig connectionConfig) {
    this.connectionHelper = new HTTPConnectionHelper(connectionConfig);
  }

  @Override
  public String getSourceDescription(IDEHTTPConnectionConfiguration connectionConfiguration) throws ScriptExecutionException {
    // The description is the bare configured URI, without the URL parameters that getURL appends.
    return this.connectionHelper.getUriString();
  }

  @Override
  int getTimeoutSeconds() {
    // Unwraps the configured Int32 timeout with intValue.
    return this.connectionHelper.getTimeoutSeconds().intValue();
  }

  @Override
  protected String getURL(IDEHTTPConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    // The URL combines the configured URI with parameters resolved from this node through the
    // resolver and provider.
    return connectionHelper.buildURL(connectionConfiguration, contextProvider, provider);
  }

  @Override
  protected Password getPassword() {
    return connectionHelper.getPassword();
  }

  @Override
  protected Name getUser() {
    return connectionHelper.getUser();
  }
}
