/*
 * Contract for reading a file from a configured source: open an input stream, report its URI and a
 * readable description, and add details to a debug logger. Every method receives the node's
 * connection configuration, and most also receive the resolver and data provider, which
 * implementations may ignore.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.InputStream;

import ln.base_data.uri.URIData;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

public interface FileSourceConnector<T extends IDEFileConnectionConfiguration> {

  InputStream createInputStream(T connectionConfiguration, NodeResolver contextProvider, DataProvider apiTypeDataProvider) throws ScriptExecutionException;

  URIData getURI(T connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException;

  String getSourceDescription(T connectionConfiguration) throws ScriptExecutionException;

  /**
   * Called so an implementation can attach source-specific information, such as a URL, to the
   * process log.
   */
  void logDebugDetails(ProcessLogger debugLogger, T connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException;
}
