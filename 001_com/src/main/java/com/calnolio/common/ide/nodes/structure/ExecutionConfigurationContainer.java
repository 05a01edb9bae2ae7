/*
 * Keeps a project's ordered list of execution configurations and moves it to and from the node's
 * property map. Edits come in as a whole new list through updateExecutionConfiguration, which
 * kills the dropped entries and then triggers a project content update. Node key changes and
 * changes to a window's location and size are passed on to the matching configurations.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.configuration.DefaultIDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfigurationType;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UUID;

/**
 * Holds the {@link IDEExecutionConfiguration IDEExecutionConfigurations} of a project node and stores them in the
 * node's property map.
 */
public final class ExecutionConfigurationContainer
{
	/**
	 * Property defining list of {@link IDEExecutionConfiguration IDEExecutionConfigurations}
	 */
	public static final String PROPERTY_EXECUTION_CONFIGURATION = "executionConfigurationList";
	/**
	 * Order is kept from load through save, so stored configurations come back in the same
	 * sequence.
	 */
	private final List<IDEExecutionConfiguration> executionConfigurations = new ArrayList<>();

	/**
	 * Returns a copy, so callers may edit it and pass it back to updateExecutionConfiguration
	 * without touching the held list.
	 */
	public List<IDEExecutionConfiguration> getExecutionConfigurationList()
	{
		return new ArrayList<>(executionConfigurations);
	}

	/**
	 * Each entry missing from the new list, by equals, is killed before the list is replaced. The
	 * stream reads the old entries, so killing must come before the clear. Entries kept in the new
	 * list are not killed.
	 */
	public void updateExecutionConfiguration(final IDEContext ideContext, final List<IDEExecutionConfiguration> newConfigurationList)
	{
		executionConfigurations.stream().filter(configuration -> !newConfigurationList.contains(configuration)).forEach(removed ->
		{
			removed.kill(ideContext.getExternalAccessManager().getNodeResolver());
		});

		executionConfigurations.clear();
		executionConfigurations.addAll(newConfigurationList);
		ideContext.getModelManager().getProjectContentUpdater().run();
	}

	/**
	 * Only DefaultIDEExecutionConfiguration entries match. An unknown ID, or an ID whose
	 * configuration is of another type, throws IllegalArgumentException.
	 */
	public void updateLocationAndSizeForExecutionConfigurationID(final UUID configurationID, final Rectangle rectangle)
	{
		Optional<DefaultIDEExecutionConfiguration> updatedConfiguration = executionConfigurations.stream().filter(configuration ->
		{
			return configuration.getID().equals(configurationID)
				   && configuration instanceof DefaultIDEExecutionConfiguration;
		}).map(DefaultIDEExecutionConfiguration.class::cast).findAny();
		updatedConfiguration.orElseThrow(() -> new IllegalArgumentException("Unknown execution configuration ID " + configurationID))
			.updateLocationAndSize(rectangle);

	}

	public void nodeKeyChanged(final IDENodeKeyChangeContext changeContext)
	{
		executionConfigurations.forEach(configuration -> configuration.nodeKeyChanged(changeContext));
	}

	/**
	 * A missing key falls back to the NIL list instead of null. Each stored map names its own
	 * type, which then creates the configuration for this node.
	 */
	void loadExecutionConfigurations(final ProjectNode node, ImportHandler importHandler, Map<String, Data> properties)
	{
		final ReadableDataList<ReadableDataMap> possibleExecutions = (ReadableDataList<ReadableDataMap>) properties.getOrDefault(
			PROPERTY_EXECUTION_CONFIGURATION,
			ReadableDataList.GENERIC_NIL());
		for (ReadableDataMap possibleExecution : possibleExecutions)
		{
			final IDEExecutionConfigurationType configurationType = IDEExecutionConfigurationType.readFrom(possibleExecution);
			executionConfigurations.add(configurationType.createExecutionConfiguration(importHandler, node, possibleExecution));
		}
	}

	/**
	 * Each configuration turns itself into a property map, and the maps are stored as one list
	 * under PROPERTY_EXECUTION_CONFIGURATION in list order.
	 */
	void saveExecutionConfigurations(Map<String, Data> properties)
	{
		properties.put(PROPERTY_EXECUTION_CONFIGURATION, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(
			executionConfigurations).map(IDEExecutionConfiguration::loadPropertyMap))));
	}
}
