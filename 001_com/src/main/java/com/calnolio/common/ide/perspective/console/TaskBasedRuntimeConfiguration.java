package com.calnolio.common.ide.perspective.console;

import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.Arguments;
import com.calnolio.common.ide.execution.RuntimeConfiguration;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.nodes.valuesource.IDESystemVariableQueryContext;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.util.filehandling.TempFile;
import com.calnolio.program.ProgramPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.num.Int64;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.base_util.SystemUtil;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;

/**
 * Runtime configuration based on the selection of a client side task.
 */
public class TaskBasedRuntimeConfiguration implements RuntimeConfiguration
{
	/**
	 * Module-qualified main class passed to -m, in the form module/class.
	 */
	private static final String CLIENT_START_CLASS = "summa_client/com.calnolio.summa.client.sections.project.IDEClientStart";

	private final IDEContext context;

	private final UUID uuid;

	/**
	 * Values of zero or below mean no JDWP agent is added; the plain factory passes -1.
	 */
	private final int debugPort;
	private final boolean suspendOnStart;


	private TaskBasedRuntimeConfiguration(IDEContext context, UUID taskId, int debugPort, boolean suspendOnStart)
	{
		this.context = context;
		this.debugPort = debugPort;
		this.suspendOnStart = suspendOnStart;
		this.uuid = taskId;
	}


	public static RuntimeConfiguration createRuntimeConfiguration(IDEContext context, UUID uuid)
	{
		// Plain run: no debug port, and suspend has no effect.
		return new TaskBasedRuntimeConfiguration(context, uuid, -1, false);
	}

	public static RuntimeConfiguration createDebugRuntimeConfiguration(IDEContext context, UUID uuid, int debugPort, boolean suspendOnStart)
	{
		return new TaskBasedRuntimeConfiguration(context, uuid, debugPort, suspendOnStart);
	}

	@Override
	public ProcessBuilder createProcess(File programmDirectory, EnvironmentConfiguration env, @NotNull String customCmdLineArgs)
	{
		String modelName = context.getCredentialsManager().getModelKey();
		List<String> argumentList = new ArrayList<>();
		// The child process uses the same JDK as the IDE.
		argumentList.add(getJavaExecutable());

		boolean addCustomCmdLineArgs = !customCmdLineArgs.isEmpty();
		if(addCustomCmdLineArgs)
		{
			// Custom arguments are added as one single token, so several options in this string
			// reach the JVM as one argument.
			argumentList.add(customCmdLineArgs);
		}

		List<String> vmArgumentList = new ArrayList<>();
		Classpath classpaths = buildClasspath();

		String modulePaths = classpaths.getModulePath();
		// Module and class paths are copied from the running IDE, so the client sees the same
		// code.
		if(!StringUtil.isEmpty(modulePaths))
		{
			vmArgumentList.add("-p");
			vmArgumentList.add(formatPathArgument(modulePaths));
		}

		String classPaths = classpaths.getClassPath();
		if(!StringUtil.isEmpty(classPaths))
		{
			vmArgumentList.add("-cp");
			vmArgumentList.add(formatPathArgument(classPaths));
		}

		final String classPathExtraPath = classpaths.getExtraClassPath();
		final String completeClasspath;
		if (!StringUtil.isEmpty(classPathExtraPath))
		{
			// The platform path separator is used; extra entries come
			// first, so they are searched before the inherited library path.
			completeClasspath = classPathExtraPath + File.pathSeparator + System.getProperty("java.library.path", "");
		}
		else
		{
			completeClasspath = System.getProperty("java.library.path", "");
		}

		final String serverLibraryPath = formatPathArgument(completeClasspath);
		// The library path option is always added, even when it is empty.
		vmArgumentList.add(String.format("-Djava.library.path=%s", serverLibraryPath));

		if(hasDebugPort())
		{
			vmArgumentList.add(buildJdwpAgentOption());
		}

		// The program environment parameter is added last of the VM options.
		String argString = buildProgramEnvironment(programmDirectory, modelName);
		vmArgumentList.add(argString);

		// VM options must come before -m; the JVM reads everything after the module name as
		// program arguments.
		appendArguments(argumentList, vmArgumentList);
		argumentList.add("-m");
		argumentList.add(CLIENT_START_CLASS);

		ProcessBuilder processBuilder = new ProcessBuilder(argumentList);
		try
		{
			// The working directory is the program directory, not the programmDirectory argument;
			// that argument only feeds the program environment.
			processBuilder.directory(JdkFileBridge.toJdkPath(ProgramPaths.get().programDirectory.path).toFile());
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}

		return processBuilder;
	}

	private Classpath buildClasspath()
	{
		// An empty string means the property is absent, and the matching option is then skipped.
		String modulePaths = System.getProperty("jdk.module.path", "");
		String classPaths = System.getProperty("java.class.path", "");
		return new Classpath(modulePaths, classPaths);
	}

	/**
	 * Computes the java binary path.
	 *
	 * @return Java binary path.
	 */
	private String getJavaExecutable()
	{
		// On Windows appending '.exe' to the java executable path is required.
		final String osSuffix = SystemUtil.isWindows() ? ".exe" : "";
		return System.getProperty("java.home") +
			File.separator + "bin" + File.separator + "java" + osSuffix;
	}

	/**
	 * @return {@code true} if an Java debug port is present; otherwise {@code false}.
	 */
	private boolean hasDebugPort()
	{
		// Zero and negative ports both count as no debug.
		return this.debugPort > 0;
	}

	/**
	 * Builds the {@code jdwp} agent option for the configured debug port and suspend mode.
	 * This method should only be called if the debug port is available to ensure the correct state.
	 *
	 * @return Agent lib option string value for the java command-line.
	 */
	private String buildJdwpAgentOption()
	{
		// Example: port 5005 without suspend gives
		// -agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=5005.
		return String.format("-agentlib:jdwp=transport=dt_socket,server=y,suspend=%s,address=%s", this.suspendOnStart ? "y" : "n", this.debugPort);
	}

	/**
	 * Builds the {@code Arguments} string value for the Java command-line.
	 *
	 * @param runDir        Directory whose absolute path is passed to the program.
	 * @param modelSelected Model to run.
	 * @return {@code Argument} string value
	 */
	private String buildProgramEnvironment(File runDir, String modelSelected)
	{
		// The cast assumes the SCRIPT_OID system variable always yields an Int64; any other type
		// throws ClassCastException.
		long scriptOid = ((Int64) SystemVariableType.SCRIPT_OID.getSystemVariableValue(context.getSystemVariableInformation(), IDESystemVariableQueryContext.EMPTY_QUERY_CONTEXT)).longValue();
		Arguments args = new Arguments(runDir.getAbsolutePath(), scriptOid, uuid, context.getProcessManager().getIDEPort(),
			context.getCredentialsManager(), context.getModelManager().getCurrentExecutionConfigurationIndex(),
			UILocaleManager.getTranslationService().getKey(), ModelLocaleManager.getInstance().getKey());
		return args.createProgramEnvironmentParameter(modelSelected);
	}

	/**
	 * Adds the Java Virtual Machine options to the command-line, using an argument file on Windows in development mode.
	 *
	 * @param arguments command-line entries to append to.
	 * @param vmArguments Java Virtual Machine options.
	 */
	private void appendArguments(List<String> arguments, List<String> vmArguments)
	{
		// With no VM options, no argument file is written.
		if(vmArguments.isEmpty())
		{
			return;
		}

		// If the current operating system is Windows and there is development mode enabled,
		// then an argument file is used.
		if(OperatingSystem.get() == OperatingSystem.WINDOWS && DevelopmentService.get().isPresent())
		{
			// Write command to file instead and pass the file
			// argument to the java command line.
			TempFile argumentFile = new DefaultTempFile("argFile.tmp");
			argumentFile.create();
			try
			{
				// Options are joined with single spaces, so a value that contains spaces must
				// already be quoted by formatPathArgument.
				argumentFile.getFilePath().writeString(String.join(" ", vmArguments));
				arguments.add("@" + argumentFile.getFilePath().toString());
			}
			catch(IOException e)
			{
				Logger.info(Text.valueOf("Could not create argFile. Fallback to full command line execution."), e);
				// If writing fails, the options go straight onto the command line, so the launch
				// still goes ahead.
				arguments.addAll(vmArguments);
			}
			finally
			{
				// The file is kept until the IDE exits, because the child process reads it after
				// this method returns.
				argumentFile.getFile().deleteOnExit();
			}
		}
		else
		{
			arguments.addAll(vmArguments);
		}
	}

	/**
	 * Returns a formatted path value for Java Virtual Machine options: on Windows in development mode each space
	 * is surrounded by double quotes, otherwise all double quotes are removed.
	 *
	 * @param value word to be formated.
	 * @return formated argument value.
	 */
	private String formatPathArgument(@NotNull String value)
	{
		// Quoting is only needed where an argument file is used, which is the same Windows and
		// development mode condition.
		if(DevelopmentService.get().isPresent() &&
			OperatingSystem.get() == OperatingSystem.WINDOWS &&
			!value.isBlank())
		{
			// Example: C:\a b becomes C:\a" "b, so the space stays inside one token when the
			// argument file is read.
			return value.replaceAll("[ ]", "\" \""); // Surrounds every space with double quotes.
		}

		// Everywhere else, quotes are removed because each option is already its own process
		// argument.
		return StringUtil.remove(value, "\"");
	}
}
