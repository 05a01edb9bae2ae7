package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.IDEProcessBuilder;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;

/**
 * An execution configuration has an {@link IDEExecutionConfigurationType}. It is used to describe a particular way
 * of executing a (part of a) project.
 * <p>
 * An execution configuration thus contains information about the way a project will be executed when this execution
 * configuration is used.
 */
public interface IDEExecutionConfiguration {
	/**
	 * UUID parameter name property.
	 */
	String ID_PROPERTY = "propID";
	/**
	 * Execution configuration name property.
	 */
	String NAME_PROPERTY = "propName";
	/**
	 * Execution configuration type property.
	 */
	String EXECUTION_CONFIGURATION_TYPE_PROPERTY = "propType";
	/**
	 * Execution server file url property.
	 */
	String SERVER_EXECUTION_FILE_URL_PROPERTY = "propServerExecutionFileUrl";
	/**
	 * Execution client file url property.
	 */
	String CLIENT_EXECUTION_FILE_URL_PROPERTY = "propClientExecutionFileUrl";
	/**
	 * Execution server name property.
	 */
	String EXECUTION_SERVER_URL_PROPERTY = "propExecutionServerName";
	/**
	 * Execution database name property.
	 */
	String EXECUTION_DATABASE_NAME_PROPERTY = "propExecutionDatabaseName";
	/**
	 * Execution main class property.
	 */
	String MAIN_CLASS_PROPERTY = "propMainClass";
	/**
	 * Virtual machine parameters property.
	 */
	String VM_OPTION_PROPERTY = "propVmOption";
	/**
	 * Java Network Launching Protocol file property.
	 */
	String JNLP_PROPERTY = "propJNLP";
	/**
	 * Project compilation before run property.
	 */
	String COMPILE_BEFORE_RUN_PROPERTY = "propCompileProjectAuto";
	/**
	 * Write values at end property.
	 */
	String WRITE_VALUES_AT_END_PROPERTY = "propWriteValuesAtEnd";

	/**
	 * These three keys, unlike the ones above, carry no "prop" prefix; they are stored exactly as
	 * written.
	 */
	String PROPERTY_SYSTEM_VARIABLE_SETTINGS = "systemVariableSettings";

	String PROPERTY_SYSTEM_TABLE_SETTINGS = "systemTableSettings";

	String PROPERTY_SYSTEM_MODULE_SETTINGS = "systemModuleSettings";

	/**
	 * A fixed-size list from Arrays.asList: calling add or remove throws
	 * UnsupportedOperationException.
	 */
	List<SystemVariableType> RELEVANT_SYSTEM_VARIABLE_TYPES =
			Arrays.asList(SystemVariableType.MASTER_URI_PATH,
					SystemVariableType.USER,
					SystemVariableType.RELEASE,
					SystemVariableType.IS_HEADLESS,
					SystemVariableType.FISCAL_YEAR,
					SystemVariableType.PERIOD_FROM,
					SystemVariableType.PERIOD_TO,
					SystemVariableType.DATE_FROM,
					SystemVariableType.DATE_TO,
					SystemVariableType.TEMPORARY_FWH_CONNECTION,
					SystemVariableType.PERSISTENT_FWH_CONNECTION,
					SystemVariableType.FINANCIAL_AREA,
					SystemVariableType.TECHNICAL_POSTING_ID,
					SystemVariableType.DMS_CODE,
					SystemVariableType.IMPORTY_TYPE,
					SystemVariableType.GROUP_URI_PATH,
					SystemVariableType.ACCOUNTING_AREA_URI_PATH,
					SystemVariableType.TIME_LEVEL_URIPATH);

	/**
	 * Gets the name of this execution configuration.
	 *
	 * @return name the name of this execution configuration
	 */
	Name getName();

	/**
	 * Gets the type of this execution configuration.
	 *
	 * @return type the type of this execution configuration.
	 */
	IDEExecutionConfigurationType getType();

	/**
	 * The uuid of this execution configuration.
	 *
	 * @return id the uuid of this execution configuration
	 */
	UUID getID();

	/**
	 * Whether this execution configuration is valid. This is intended to show warning symbols.
	 *
	 * @return true, if this execution configuration is valid
	 */
	boolean isValid();

	/**
	 * Gets a display symbol indicating the (validity of the) execution configuration.
	 *
	 * @return a symbol to represent this execution configuration
	 */
	@NotNull
	Symbol getSymbol();

	/**
	 * Gets the name and all properties of this configuration in a map.
	 * <p>
	 * Mainly used for saving and copying of the configuration. Be aware that the returned map might be a live view of
	 * the configuration (i.e. not a copy), meaning that changes to property values are reflected in the map.
	 *
	 * @return all name and properties of this configuration in a map
	 */
	ReadableDataMap<Text, Data> loadPropertyMap();

	/**
	 * Creates a {@link PanelModel} containing all the properties of this execution configuration so that they can be
	 * displayed or edited in the corresponding panel.
	 *
	 * @param resolver the node resolver that can be used by dynamic model values to convert uuids into nodes or vice
	 *                 versa
	 * @return the newly created PanelModel containing all properties of this configuration
	 */
	PanelModel createPanelModel(@NotNull NodeResolver resolver);

	/**
	 * Gets the Vm-Options that are used to run this configuration.
	 *
	 * @return the Vm-Options that are used to run this configuration
	 */
	@NotNull
	String getVMOptions();

	/**
	 * Kills the process that is running this execution configuration
	 *
	 * @param nodeResolver the node resolver
	 */
	void kill(NodeResolver nodeResolver);

	/**
	 * Creates a copy of this execution configuration.
	 *
	 * @param configurationRootNode the node this configuration is stored in
	 * @param resolver              the node resolver that can be used by dynamic panel model values to convert uuids
	 *                              into nodes or vice versa
	 * @param sourceModel           the model whose values are to be copied to the new configuration
	 * @param isModelWritable       whether the source model is writable
	 * @return the copy of this execution configuration
	 */
	IDEExecutionConfiguration createCopy(IDERootNode configurationRootNode, @NotNull NodeResolver resolver,
										 PanelModel sourceModel, boolean isModelWritable);

	/**
	 * Commits all the changes made in the current session into the configuration
	 *
	 * @param sourceModel source panel with changes
	 * @param context     current {@link IDEContext}
	 * @return true if commit was successful
	 */
	boolean commitChanges(PanelModel sourceModel, IDEContext context);

	/**
	 * Creates an {@link IDEProcessBuilder} that can be used to execute this configuration and get the resulting
	 * process.
	 *
	 * @param context           the IDE context to retrieve information about the project / nodes
	 * @param expectedInstances Number of instances that can potentially use exactly the same environment
	 * @param runUUID           ID of the run
	 * @return a builder to execute this configuration
	 * @throws Exception if an exception occurs during construction
	 */
	IDEProcessBuilder createProcessBuilder(IDEContext context, int expectedInstances, UUID runUUID) throws Exception;

	/**
	 * Called when a node that is referenced by this configuration gets its key changed.
	 *
	 * @param change the changes context describing changed keys of this node
	 */
	default void nodeKeyChanged(IDENodeKeyChangeContext change) {
	}

	/**
	 * Gets the object whose display mode is to be used in the user interface. This is either <code>this</code> or a
	 * special {@link NullIDEExecutionConfiguration}.
	 *
	 * @return the display value for this configuration
	 */
	default IDEExecutionConfiguration getDisplayValue() {
		// NullIDEExecutionConfiguration overrides this to return null, so callers must handle a
		// null display value.
		return this;
	}

}
