package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.external.EnvironmentConfiguration;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Abstraction layer for the runtime configuration and process creation.
 */
public interface RuntimeConfiguration {

  /**
   * Creates a process for executing apps.
   *
   * @param currentProjectDir the current project directory
   * @param ec the environment configuration
   * @param name the name of the app
   * @return the process builder for the process to be created
   * @throws Exception if the process could not be built
   */
  public ProcessBuilder createProcess(File currentProjectDir, EnvironmentConfiguration ec,
    @NotNull String name) throws Exception;

}
