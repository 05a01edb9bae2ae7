/*
 * Reads a local file whose path comes from the FileSystemConnectionConfig given at construction.
 * Every method ignores the per-call connection configuration, resolver and provider, so all calls
 * on one instance refer to the same path.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileSystemConnectionConfiguration;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.uri.FileURI;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

public class FileSystemSourceConnector implements FileSourceConnector<IDEFileSystemConnectionConfiguration> {

  /**
   * The only source of the path; getURI, getSourceDescription and createInputStream all read it
   * from here.
   */
  private final FileSystemConnectionConfig connectionConfig;

  public FileSystemSourceConnector(FileSystemConnectionConfig connectionConfig) {
    this.connectionConfig = connectionConfig;
  }

  @Override
  public InputStream createInputStream(IDEFileSystemConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    try {
      // An empty path is rejected with a German "invalid connection information" message; a
      // missing or unreadable file instead raises an IOException from FileInputStream, which is
      // wrapped below.
      String filePath =  connectionConfig.getFileURI().getPath().stringValue();
      if (filePath.isEmpty()) {
        throw new ScriptExecutionException(UIText.DE("Die Verbindungsinformation ist ungültig!"));
      }
      // The buffered stream is handed to the caller, who must close it.
      return new BufferedInputStream(new FileInputStream(filePath));
    } catch (IOException e) {
      throw new ScriptExecutionException(e);
    }
  }

  @Override
  public FileURI getURI(IDEFileSystemConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider provider) {
    return this.connectionConfig.getFileURI();
  }

  @Override
  public String getSourceDescription(IDEFileSystemConnectionConfiguration connectionConfiguration) throws ScriptExecutionException {
    // The description is the raw path string, the same one createInputStream opens.
    return this.connectionConfig.getFileURI().getPath().stringValue();
  }

  @Override
  public void logDebugDetails(ProcessLogger debugLogger, IDEFileSystemConnectionConfiguration connectionConfiguration, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    // no additional data needs to be added to the debugLogger
  }
}
