package com.calnolio.common.ide.external;

import com.calnolio.common.ide.credentials.IDEModelSessionKey;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Manager for external access
 *
 */
public interface IDEExternalAccessManager {

	/**
	 * @return node resolver of the current run context
	 */
	NodeResolver getNodeResolver();

	/**
	 * @return the environment configuration to connect to external models.
	 */
	@NotNull
	EnvironmentConfiguration getEnvironmentConfiguration();


	/**
	 * kills the current session related to the given IDEModelSessionKey
	 * @param modelSessionkey session key id to kill
	 * 
	 */
	void killSession(@NotNull IDEModelSessionKey modelSessionkey);


	/**
	 * Compiles the given compilation units.
	 */
	CompilationResult compileRQLClasses(List<CompilationUnit> units) throws CompilerException;
}
