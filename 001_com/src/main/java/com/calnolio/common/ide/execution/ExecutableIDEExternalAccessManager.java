/*
 * Serves an executing app as its external access manager. It keeps the given environment
 * configuration and acts as its own uncached node resolver through DefaultNodeResolver. Session
 * logoff and RQL compilation are refused, so callers in this mode must not invoke them.
 */
package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.credentials.IDEModelSessionKey;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.DefaultNodeResolver;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of external access manager for executable IDEs.
 *
 */
public class ExecutableIDEExternalAccessManager extends DefaultNodeResolver implements IDEExternalAccessManager {

  private final EnvironmentConfiguration environmentConfiguration;

  public ExecutableIDEExternalAccessManager(@NotNull EnvironmentConfiguration environmentConfiguration) {
    this.environmentConfiguration = environmentConfiguration;
  }

  @NotNull
  @Override
  public EnvironmentConfiguration getEnvironmentConfiguration() {
    return environmentConfiguration;
  }

  @Override
  public NodeResolver getNodeResolver() {
    return this;
  }

  @Override
  public void killSession(@NotNull IDEModelSessionKey sessionKey) {
    // Always throws AssertionError, which is an Error, so catch (Exception) blocks do not stop it.
    throw new AssertionError("Can not logoff session when is executing.");
  }

  @Override
  public CompilationResult compileRQLClasses(List<CompilationUnit> units) {
    // Always throws, so no CompilationResult is ever returned.
    throw new UnsupportedOperationException("Compiling is not supported while App execution");
  }
}
