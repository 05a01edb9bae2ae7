package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.nodes.structure.IDERootNode;

import ln.base_data.text.Name;

/**
 * This class represents an {@link IDEExecutionConfiguration} that can be used to display no configuration as the
 * optional selection when selecting an IDEExecution configuration.
 */
public class NullIDEExecutionConfiguration extends DefaultIDEExecutionConfiguration {

	/**
	 * Creates a new NullIDEExecutionConfiguration for the given configurations root node.
	 *
	 * @param configurationRootNode The project configuration the configuration should be displayed for.
	 */
	public NullIDEExecutionConfiguration(IDERootNode configurationRootNode) {
		// Name.NIL marks the empty "no configuration" entry.
		super(configurationRootNode, Name.NIL);
	}

	@Override
	public IDEExecutionConfiguration getDisplayValue() {
		// Returns null so the selection shows an empty value instead of a configuration.
		return null;
	}
}
