/*
 * Shared by the HTTP source and target connectors. It reads the URI, credentials and timeout from
 * one HTTPConnectionConfig and builds request URLs from it.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEHTTPConnectionConfiguration;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

class HTTPConnectionHelper {
  private final HTTPConnectionConfig config;

  public HTTPConnectionHelper(HTTPConnectionConfig config){
    this.config = config;
  }

  String getUriString() throws ScriptExecutionException {
    return config.getUri().stringValue();
  }

  String buildURL(IDEHTTPConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    String urlParams = connectionConfiguration.getURLParameter(contextProvider, provider);
    if (!urlParams.isEmpty()) {
      String steuerzeichen = config.getUri().stringValue().contains("=") ? "&" : "?";
      urlParams = steuerzeichen + urlParams;
    }
    return config.getUri().stringValue() + urlParams;
  }

  Password getPassword() {
    return config.getPassword();
  }

  Name getUser() {
    return config.getUser();
  }

  Int32 getTimeoutSeconds() {
    return config.getTimeoutInSeconds();
  }
}
