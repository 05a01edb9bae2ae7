package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.IDEProcessBuilder;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.ProcessExecutor;

import java.io.IOException;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * Abstract base class implementation of an {@link IDEExecutionConfiguration} for all configuration types executing
 * a file / files
 */
public abstract class FileBasedIDEExecutionConfiguration extends AbstractIDEExecutionConfiguration {

	/**
	 * Creates a new execution configuration with the specified name (the UUID is set automatically)
	 *
	 * @see #FileBasedIDEExecutionConfiguration(IDEExecutionConfigurationType, PanelModel, boolean)
	 */
	public FileBasedIDEExecutionConfiguration(IDEExecutionConfigurationType type, Name name) {
		super(type, name);
	}

	/**
	 * Creates a new execution configuration with the properties specified in a {@link PanelModel}
	 *
	 * @param type     this configuration's type
	 * @param model    the panel model (must contain all properties)
	 * @param writable whether the panel model is writable
	 */
	public FileBasedIDEExecutionConfiguration(IDEExecutionConfigurationType type, PanelModel model, boolean writable) {
		super(type, model, writable);
	}

	/**
	 * Creates a new execution configuration with the properties specified in the {@code propertyMap}
	 *
	 * @param type        this configuration's type
	 * @param propertyMap the properties of the configuration (must contain all keys)
	 */
	public FileBasedIDEExecutionConfiguration(IDEExecutionConfigurationType type,
											  ReadableDataMap<Text, Data> propertyMap) {
		super(type, propertyMap);
	}

	@Override
	public IDEProcessBuilder createProcessBuilder(IDEContext context, int port, UUID runID) {
		// Each entry of the returned list becomes one element of the command line, so the first
		// entry is the program that gets started. The port and runID are not passed to the
		// builder.
		List<String> executableFiles = getExecutablePaths(context, runID);
		ProcessBuilder builder = new ProcessBuilder(executableFiles);
		return new ProcessBuilderAdapter(builder);
	}

	/**
	 * Generates a list of commands which are executed to run this configuration
	 *
	 * @param context The context in which the commands are executed
	 * @param runID   The ID of the current run
	 * @return a list of commands
	 */
	public abstract List<String> getExecutablePaths(IDEContext context, UUID runID);

	/**
	 * Does nothing; a started file-based process is not stopped through this method.
	 */
	@Override
	public void kill(NodeResolver nodeResolver) {
	}

	private static class ProcessBuilderAdapter implements IDEProcessBuilder {
		private final ProcessBuilder builder;

		ProcessBuilderAdapter(ProcessBuilder builder) {
			this.builder = builder;
		}

		@Override
		public Process startProcess() throws IOException {
			return ProcessExecutor.execute(builder);
		}

		@Override
		public void processFinished() {
		}
	}

}
