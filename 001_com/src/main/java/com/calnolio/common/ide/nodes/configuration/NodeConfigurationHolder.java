package com.calnolio.common.ide.nodes.configuration;

import com.calnolio.common.ide.IDENode;

/**
 * Specifies that an IDE node contains some sort of configuration data object.
 */
public interface NodeConfigurationHolder<T extends NodeConfiguration> extends IDENode {
	/**
	 * Returns the configuration object that property operations read from and write to.
	 */
	T getNodeConfiguration();
}
