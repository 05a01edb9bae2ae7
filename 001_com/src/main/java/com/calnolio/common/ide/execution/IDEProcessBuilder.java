package com.calnolio.common.ide.execution;

import java.io.IOException;

/**
 * Interface implemented by clients which start processes.
 */
public interface IDEProcessBuilder {

  /**
   * Starts the process.
   * @throws IOException if the process could not be started.
   */
  public Process startProcess() throws IOException;

  /**
   * Called after the process has finished.
   */
  public void processFinished();

}
