/*
 * Supplies AbstractHTTPFileTargetConnector with URL, user, password and timeout from one fixed
 * HTTPConnectionConfig through HTTPConnectionHelper. Uploads therefore go as a POST to the
 * configured URI plus the node's parameters, with Basic authentication when a user is set.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEHTTPConnectionConfiguration;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

public class HTTPFileTargetConnector extends AbstractHTTPFileTargetConnector<IDEHTTPConnectionConfiguration> {

  private final HTTPConnectionHelper connectionHelper;

  public HTTPFileTargetConnector(HTTPConnectionConfig httpConnectionConfig) {
    this.connectionHelper = new HTTPConnectionHelper(httpConnectionConfig);
  }


  @Override
  protected String getURL(IDEHTTPConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider apiTypeDataProvider, @Nullable String encoding) throws ScriptExecutionException {
    // The encoding is ignored, so the upload URL is built the same way as the download URL in the
    // source connector.
    return connectionHelper.buildURL(connectionConfiguration, contextProvider, apiTypeDataProvider);

  }

  @Override
  protected Name getUser() {
    return connectionHelper.getUser();
  }

  @Override
  protected Password getPassword() {
    return connectionHelper.getPassword();
  }

  @Override
  int getTimeoutSeconds() {
    // A value of zero or less leaves the request without an explicit timeout in the base class.
    return connectionHelper.getTimeoutSeconds().intValue();
  }

}
