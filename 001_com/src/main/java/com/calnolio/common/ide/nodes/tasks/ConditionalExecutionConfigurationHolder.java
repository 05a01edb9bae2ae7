/*
 * Marks IDE nodes that own a ConditionalExecutionConfiguration, looked up through a NodeResolver
 * and notified as an IDENodeListener.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;

import org.jetbrains.annotations.NotNull;

public interface ConditionalExecutionConfigurationHolder extends IDENode, IDENodeListener {
	ConditionalExecutionConfiguration getConditionalExecutionConfiguration(@NotNull NodeResolver nodeResolver);
}
