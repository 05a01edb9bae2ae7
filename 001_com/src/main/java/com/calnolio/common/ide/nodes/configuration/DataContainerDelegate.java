package com.calnolio.common.ide.nodes.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Special interface for {@link NodeConfiguration} that contain one or more
 * {@link Data} objects which in turn may contain references to other IDE nodes. Such data
 * containers take part in validation, killing and in reading and writing the node's properties.
 */
public interface DataContainerDelegate extends NodeConfiguration {
	/**
	 * Writes every contained Data value, including references to other nodes, into the given map
	 * under its property name.
	 */
	@Override
	void fillPropertyMap(@NotNull Map<String, Data> propertiesMap);

	/**
	 * Restores the contained values from a map filled by fillPropertyMap. The listener is
	 * registered on any node references that are resolved.
	 */
	void initializeFromPropertyMap(ImportHandler importHandler, IDENodeListener nodeListener,
		Map<String, Data> propsMap);

	@Override
	void validate(ValidationResult result, NodeResolver nodeResolver);

	/**
	 * Releases the contained data when the owning node is killed.
	 */
	void kill(IDEContext context);
}
