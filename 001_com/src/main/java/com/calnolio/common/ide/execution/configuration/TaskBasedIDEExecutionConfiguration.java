/*
 * Base for configurations that run a program as a separate process. A subclass supplies the
 * executable and extra header fields, and createProcessBuilder writes the serialized project tree
 * with that header into a temporary file. It then builds a plain or debug process that is given
 * that file. The returned builder holds the temp file and deletes it in processFinished, so
 * callers must call that once the process ends.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.IDEProcessBuilder;
import com.calnolio.common.ide.execution.RuntimeConfiguration;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutable;
import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.perspective.console.TaskBasedRuntimeConfiguration;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.util.filehandling.TempFile;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.uri.URI;

public abstract class TaskBasedIDEExecutionConfiguration extends AbstractIDEExecutionConfiguration implements IDENodeListener {

	public TaskBasedIDEExecutionConfiguration(IDEExecutionConfigurationType type) {
		super(type);
	}

	public TaskBasedIDEExecutionConfiguration(IDEExecutionConfigurationType type, Name name) {
		super(type, name);
	}
	
	public TaskBasedIDEExecutionConfiguration(IDEExecutionConfigurationType type, PanelModel model, boolean forUseInDialog) {
		super(type, model, forUseInDialog);
	}
	
	public TaskBasedIDEExecutionConfiguration(IDEExecutionConfigurationType type, ReadableDataMap<Text, Data> propMap) {
		super(type, propMap);
	}

	/**
	 * @param nodeResolver resolver used to look up the node to execute
	 * @return the <code>IDEExecutable</code> to be executed
	 */
	public abstract IDEExecutable getExecutable(NodeResolver nodeResolver);

	public abstract boolean isCompileBeforeRun();

	/**
	 * Called by createProcessBuilder after the header is built with default values and before it
	 * is written, so an implementation can overwrite those fields.
	 */
	public abstract void fillFileHeaderData(IDEFileHeader fileHeader);

	@Override
	public IDEProcessBuilder createProcessBuilder(IDEContext context, int debugPort, UUID taskUuid) throws Exception {
		TempFile tempFile = new DefaultTempFile("IDEProgram");
		tempFile.create();
		IDEExecutable executable = getExecutable(context.getExternalAccessManager().getNodeResolver());
		// A null executable stops the launch before anything is written to the temp file.
		if (executable == null) {
			throw new IllegalStateException("no executable found to run in background");
		}
		// Only main classes carry a program name; other executables keep NIL in the header.
		UIName programNameObj = UIName.NIL;
		if (executable instanceof AbstractMainClass) {
			programNameObj = ((AbstractMainClass) executable).getProgramName();
		}
		// The whole project is serialized, not just the executable's own node.
		ProjectNode root = (ProjectNode) context.getIDEPanel().propRootNode().get();
		IDEVersion languageVersion = root.getLanguageLevel();
		IDESerializedTree serializedTree = IDESerializationUtil.serializeTree(root, languageVersion);

		IDEFileHeader fileHeader = new IDEFileHeader(executable.getProgramType(), executable.getUUID(),
				LicenseType.NONE, null, Int32.valueOf(0), URI.NIL, programNameObj, Binary.NIL, languageVersion);
		fillFileHeaderData(fileHeader);

		IDESerializationUtil.writeExecutableToStream(new BufferedOutputStream(new FileOutputStream(tempFile.getFile())), serializedTree, fileHeader);

		RuntimeConfiguration runtimeConfig;
		// a debug port of 0 means a normal run without debugging
		if (debugPort == 0) {
			runtimeConfig = TaskBasedRuntimeConfiguration.createRuntimeConfiguration(context, taskUuid);
		} else {
			runtimeConfig = TaskBasedRuntimeConfiguration.createDebugRuntimeConfiguration(context, taskUuid, debugPort, true);
		}
		// The process gets the temp file, the environment settings and this configuration's VM
		// options.
		ProcessBuilder processBuilder = runtimeConfig.createProcess(tempFile.getFile(), context.getExternalAccessManager().getEnvironmentConfiguration(), getVMOptions());
		return new TempFileProcessBuilder(processBuilder, tempFile);
	}

	/**
	 * Ties the temp file's lifetime to the process: starting delegates to ProcessExecutor, and
	 * finishing removes the file.
	 */
	private static class TempFileProcessBuilder implements IDEProcessBuilder {
		private final ProcessBuilder builder;
		private final TempFile tempFile;

		private TempFileProcessBuilder(ProcessBuilder builder, TempFile tempFile) {
			this.builder = builder;
			this.tempFile = tempFile;
		}

		@Override
		public Process startProcess() throws IOException {
			return ProcessExecutor.execute(builder);
		}

		@Override
		public void processFinished() {
			// The file is deleted only here, so a caller that never calls processFinished leaves
			// the temp file behind.
			tempFile.delete();
		}
	}
}
