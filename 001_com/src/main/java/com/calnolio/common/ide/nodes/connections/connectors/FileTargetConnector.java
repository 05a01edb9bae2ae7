/*
 * Contract for writing a file to a target: text through a PrintWriter in a named encoding, or raw
 * bytes through an OutputStream. finish completes the transfer after writing, and logDebugDetails
 * records target details.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.OutputStream;
import java.io.PrintWriter;

import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

public interface FileTargetConnector<T extends IDEFileConnectionConfiguration> {


  PrintWriter createPrintWriter(T connectionConfiguration, String encoding, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException;

  /**
   * The encoding may be null here, unlike in createPrintWriter.
   */
  OutputStream createOutputStream(T connectionConfiguration, @Nullable String encoding, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException;

  /**
   * The HTTP implementation waits for the server response here and throws on failure; the
   * file-system one does nothing.
   */
  void finish() throws ScriptExecutionException;

  void logDebugDetails(ProcessLogger debugLogger, T connectionConfiguration, NodeResolver contextProvider, DataProvider provider, String encoding) throws ScriptExecutionException;
}
