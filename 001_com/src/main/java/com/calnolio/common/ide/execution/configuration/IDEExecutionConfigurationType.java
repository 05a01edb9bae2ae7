package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.beans.PropertyChangeListener;
import java.util.function.BiFunction;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * The enum type that differentiates a different types of {@link IDEExecutionConfiguration}s.
 * <p>
 * Currently this includes the virtual machine, the financial olap server
 * ({@link IDEExecutionConfigurationType#SERVER}) and the financial client
 * ({@link IDEExecutionConfigurationType#CLIENT}).
 */
public enum IDEExecutionConfigurationType {

	/**
	 * Specifies that the configuration is executed as a DefaultIDEExecutionConfiguration
	 */
	VM(UIName.DE("Ausführungskonfiguration - Virtual Machine"), DefaultIDEExecutionConfiguration::new,
			DefaultIDEExecutionConfiguration::new, ExecutionSettingsTab::new),
	/**
	 * Specifies that the configuration is executed on a server
	 */
	SERVER(UIName.DE("Ausführungskonfiguration - Examplesoft.Ledger OLAP Server"),
			(node, name) -> new ServerIDEExecutionConfiguration(name),
			(handler, node, map) -> new ServerIDEExecutionConfiguration(map),
			ServerConfigureExecutionConfigurationTab::new),
	/**
	 * Specifies that the configuration is executed as a client
	 */
	CLIENT(UIName.DE("Ausführungskonfiguration - Examplesoft.Ledger Client"),
			(node, name) -> new ClientIDEExecutionConfiguration(name),
			(handler, node, map) -> new ClientIDEExecutionConfiguration(map),
			ClientConfigureExecutionConfigurationTab::new);

	private final UIName typeName;
	private final BiFunction<IDERootNode, Name, IDEExecutionConfiguration> configurationFactory;
	private final BiFunction<IDEContext, PropertyChangeListener, AbstractConfigureExecutionConfigurationTab> panelFactory;
	private final ConfigurationLoader configurationLoader;

	/**
	 * Creates a configuration type with its display name and factories.
	 *
	 * @param configurationFactory the factory method to create a new configuration
	 * @param configurationLoader  the loader to create a configuration from a property map
	 */
	IDEExecutionConfigurationType(UIName typeName,
								  BiFunction<IDERootNode, Name, IDEExecutionConfiguration> configurationFactory,
								  ConfigurationLoader configurationLoader,
								  BiFunction<IDEContext, PropertyChangeListener, AbstractConfigureExecutionConfigurationTab> panelFactory) {
		this.typeName = typeName;
		this.configurationFactory = configurationFactory;
		this.configurationLoader = configurationLoader;
		this.panelFactory = panelFactory;
	}

	@Override
	public String toString() {
		// Gives the localized display name, so toString must not be used where valueOf later
		// parses the stored name; use name() for that.
		return DisplayDataFormatContextManager.toDisplayString(typeName);
	}

	public UIName getTypeName() {
		return typeName;
	}

	/**
	 * SERVER and CLIENT ignore the root node; only VM passes it on to its constructor.
	 */
	public final IDEExecutionConfiguration createExecutionConfiguration(IDERootNode configurationRootNode, Name name) {
		return configurationFactory.apply(configurationRootNode, name);
	}

	public final IDEExecutionConfiguration createExecutionConfiguration(ImportHandler importHandler,
																		ProjectNode projectNode,
																		ReadableDataMap<Text, Data> configurationMap) {
		// SERVER and CLIENT build the configuration from the map alone and ignore the import
		// handler and project node.
		return configurationLoader.loadConfiguration(importHandler, projectNode, configurationMap);
	}

	/**
	 * Read execution configuration type from the given map in the
	 * {@link IDEExecutionConfiguration#EXECUTION_CONFIGURATION_TYPE_PROPERTY} property.
	 *
	 * @param configurationMap The name map which contains the top level fields as value.
	 */
	public static IDEExecutionConfigurationType readFrom(ReadableDataMap<Text, Data> configurationMap) {
		Data rawType = configurationMap.getIfPresent(
				Text.valueOf(IDEExecutionConfiguration.EXECUTION_CONFIGURATION_TYPE_PROPERTY));
		// A map without a type entry is read as VM. An unknown type name makes valueOf throw
		// IllegalArgumentException, and a type value that is not Text throws ClassCastException.
		return rawType == null ? VM : valueOf(((Text) rawType).stringValue());
	}

	/**
	 * Create a panel that allows editing of the properties of this configuration type
	 *
	 * @param context     the current {@link IDEContext}
	 * @param applyAction the action that will be executed, when a changed is applied
	 * @return the new panel ready for editing
	 */
	public final AbstractConfigureExecutionConfigurationTab createPanel(IDEContext context,
																		PropertyChangeListener applyAction) {
		return panelFactory.apply(context, applyAction);
	}

	/**
	 * Interface for defining methods which create a new configuration from a {@link ReadableDataMap}.
	 */
	@FunctionalInterface
	private interface ConfigurationLoader {
		IDEExecutionConfiguration loadConfiguration(ImportHandler importHandler, ProjectNode projectNode,
													ReadableDataMap<Text, Data> configurationMap);
	}
}
