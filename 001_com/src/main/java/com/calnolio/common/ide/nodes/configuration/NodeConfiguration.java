package com.calnolio.common.ide.nodes.configuration;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Specifies that this instance's configuration data is passed along within a
 * {@link NodeConfigurationHolder} object.
 */
public interface NodeConfiguration {
	/**
	 * Adds this configuration's values to the map used to persist the node. The map must not be
	 * null.
	 */
	void fillPropertyMap(@NotNull Map<String, Data> propertiesMap);

	/**
	 * Adds any problems found to result. Node references are resolved through nodeResolver.
	 */
	void validate(ValidationResult result, NodeResolver nodeResolver);
}
