/*
 * Defines the contract for pipeline entry nodes that are also task nodes and can build the row
 * provider used to run them.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.nodes.pipeline.PipelineEntryNode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Pipeline nodes that behave like data row providers.
 */
public interface ProviderNode extends PipelineEntryNode, TaskNode {

	/**
	 * Builds the provider from the process logger, the script class loader and the remote data
	 * provider, and reports failures as ScriptExecutionException.
	 */
	IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger,
		ClassLoader scriptClassLoader, DataProvider remoteDataProvider)
		throws ScriptExecutionException;
}
