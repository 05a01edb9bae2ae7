/*
 * Writes to a local file whose path comes from the FileSystemConnectionConfig. Every create call
 * resolves the file again: with overwrite set, an existing file is deleted first; otherwise new
 * data is appended. For a file holding "abc", writing "d" leaves "abcd" without overwrite and "d"
 * with it. finish and logDebugDetails do nothing, so closing the returned writer or stream is the
 * caller's job.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileSystemConnectionConfiguration;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

public class FileSystemTargetConnector implements FileTargetConnector<IDEFileSystemConnectionConfiguration> {

  private final FileSystemConnectionConfig connectionConfig;
  /**
   * Decides in resolveFile whether an existing file is deleted before writing.
   */
  private final boolean overwrite;

  public FileSystemTargetConnector(FileSystemConnectionConfig connectionConfig, boolean overwrite) {
    this.connectionConfig = connectionConfig;
    this.overwrite = overwrite;
  }

  @Override
  public PrintWriter createPrintWriter(IDEFileSystemConnectionConfiguration connectionConfiguration, String encoding, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    try {
      File file = resolveFile();
      // Opened in append mode, so without overwrite earlier content is kept; an unknown charset
      // name surfaces as an IOException.
      return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), encoding)));
    } catch (IOException e) {
      throw new ScriptExecutionException(e);
    }
  }

  @Override
  public OutputStream createOutputStream(IDEFileSystemConnectionConfiguration connectionConfiguration, String encoding, NodeResolver contextProvider, DataProvider provider) throws ScriptExecutionException {
    try {
      File file = resolveFile();
      // The encoding argument is not used here; bytes go to the file unchanged.
      return new BufferedOutputStream(new FileOutputStream(file, true));
    } catch (IOException e) {
      throw new ScriptExecutionException(e);
    }
  }

  @Override
  public void finish() throws ScriptExecutionException {
    //nothing to do here
  }

  @Override
  public void logDebugDetails(ProcessLogger debugLogger,
                              IDEFileSystemConnectionConfiguration connectionConfiguration,
                              NodeResolver contextProvider,
                              DataProvider provider,
                              String encoding) {
    // no additional data needs to be added to the debugLogger
  }


  /**
   * Because this runs on each create call, a second call with overwrite set discards what the
   * first one wrote.
   */
  private File resolveFile() throws IOException {
    String filePath = connectionConfig.getFileURI().getPath().stringValue();
    File file = new File(filePath);

    if (file.exists() && overwrite) {
      // The boolean result of delete is not checked, so a file that cannot be deleted is appended
      // to.
      file.delete();
    }
    FileSupport.createFileWithParentStructure(file);
    return file;
  }

}
