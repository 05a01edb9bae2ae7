/*
 * Runs a file task for an AbstractBinaryFileTaskNode, using the node's name as the task name
 * passed to DashboardTask. The final doExecute wraps the dashboard context in a
 * FileOperationContext built from the node's type name and the binary and file-name keys of its
 * BinaryFileContainer, then hands it to the abstract overload that subclasses implement.
 */
package com.calnolio.common.ide.nodes.tasks.file;

import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.DashboardTask;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.FileOperationContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

abstract class AbstractBinaryFileTask extends DashboardTask {
	
	private final AbstractBinaryFileTaskNode fileNode;

	protected AbstractBinaryFileTask(ProcessLogger processLogger, AbstractBinaryFileTaskNode fileNode) {
		super(processLogger, fileNode.getNodeName().stringValue());
		this.fileNode = fileNode;
	}
	
	@Override
	protected final void doExecute(IDEExecutionContext ideExecutionContext, @NotNull DashboardContext context) {
		doExecute(ideExecutionContext, new FileOperationContext(context, IDENodeMetaInfo.getNodeMetaInfo(fileNode.getNodeMetaInfoID()).getNodeTypeName(), fileNode.getBinaryFileContainer().createBinaryNodeKey(), fileNode.getBinaryFileContainer().createFileNameNodeKey()));
	}
	
	/**
	 * The subclass hook, called only from the final overload above.
	 */
	protected abstract void doExecute(IDEExecutionContext ideExecutionContext, FileOperationContext context);
}
