package com.calnolio.common.ide.external;

import com.calnolio.common.ide.credentials.IDEModelSessionKey;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.java.CompilerInfo;
import com.calnolio.common.ide.nodes.DefaultNodeResolver;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.DynamicCompiler;
import com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * The external access of the IDE itself (the one an executing program has is
 * {@link com.calnolio.common.ide.execution.ExecutableIDEExternalAccessManager}): it resolves nodes in the edited
 * tree without caching, compiles the RQL classes with the compiler of the running Java against the customer program
 * files, and is asked to end the model sessions of the programs the IDE stops.
 * <p>
 * The model server these sessions live on can't be had here: ending a session is logged, and the server ends it with
 * its time-out once the stopped program no longer uses it.
 */
public class DefaultIDEExternalAccessManager implements IDEExternalAccessManager {

	private final EnvironmentConfiguration environmentConfiguration;
	/**
	 * One resolver is created per manager and returned on every getNodeResolver call.
	 */
	private final NodeResolver nodeResolver = new DefaultNodeResolver();

	/**
	 * @param environmentConfiguration the environment (model server, user, model key) the IDE works in.
	 */
	public DefaultIDEExternalAccessManager(@NotNull EnvironmentConfiguration environmentConfiguration) {
		this.environmentConfiguration = environmentConfiguration;
	}

	@Override
	public NodeResolver getNodeResolver() {
		return nodeResolver;
	}

	@NotNull
	@Override
	public EnvironmentConfiguration getEnvironmentConfiguration() {
		return environmentConfiguration;
	}

	@Override
	public void killSession(@NotNull IDEModelSessionKey modelSessionKey) {
		// Nothing is sent to the model server. The call only writes a log line and always returns
		// normally.
		Logger.info(getClass().getName(), Text.safeValueOf("Session " + modelSessionKey + " of a stopped program is left to "
				+ "the time-out of the model server."));
	}

	/**
	 * Compiles the units with the modules RQL classes may read.
	 *
	 * @throws CompilerException if the running Java has no compiler.
	 */
	@Override
	public CompilationResult compileRQLClasses(List<CompilationUnit> units) throws CompilerException {
		// The customer program files are taken from the shared file manager on each compilation.
		CompilationResult result = DynamicCompiler.instance().compile(units, false,
				CustomerProgramFileManagerBase.getInstance().getCustomerProgramFilesForCompilation(),
				CompilerInfo.RQL_MODULE_INFO_PROVIDER);
		// A result with compile errors is returned as it is; only a missing compiler becomes an
		// exception.
		if (result.noCompilerFound()) {
			throw new CompilerException(UIText.DE("Es wurde kein Java-Compiler gefunden. Bitte starten Sie die IDE mit einem JDK."));
		}
		return result;
	}
}
