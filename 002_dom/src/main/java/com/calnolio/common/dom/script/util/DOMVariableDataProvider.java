/*
 * Extends the dashboard DataProvider for script variables identified by UUID. Its default methods
 * turn each DashboardDataKey call into the UUID form through key.getNodeUUID(), so an implementer
 * writes only the UUID versions. Keys it creates carry UUID.NIL as the first dimension. Table
 * access goes through ScriptTable with casts in both directions. Several dashboard operations,
 * such as getProperty, getCollection and persistent listeners, throw UnsupportedOperationException
 * by default, and deactivating a dashboard context clears all listeners.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data provider for DOM variables, adding DOM-specific methods to {@link DataProvider}.
 */
public interface DOMVariableDataProvider extends DataProvider
{
	/**
	 * Passed to setValidationCacheState, whose default implementation ignores it.
	 */
	enum ValidationCacheState
	{
		NOT_CACHED,
		SCRIPT_TABLE_CACHED
	}

	public default void dispose ()
	{
	}

	/**
	 * Throws unless an implementation overrides it.
	 */
	@Nullable
	public default ClassLoader getProjectClassLoader (){
		throw new UnsupportedOperationException("No class loader in DOM daa providers!");
	}
	
	/**
	 * set the value of a data element with the variable ID 'varId'
	 */
	public void setValue (final UUID varId, final Data value);

	/**
	 * @see calnolio.api.dashboard.fidataaccess.DataProvider#getValue(calnolio.api.dashboard.data.DashboardDataKey)
	 */
	public Data getValue (final UUID varId);
	
	public default NotNullProperty<Data> getProperty(final DashboardDataKey var) {
		throw new UnsupportedOperationException("snh - not meant to be called");
	}

	@Override
	default DashboardDataKey createDashboardDataKey(UUID nodeUUID)
	{
		// getValue(key) reads back only the node UUID, so a key built here resolves to the same
		// variable as the plain UUID.
		return new SingleDimensionDashboardDataKey(UUID.NIL, nodeUUID);
	}
	
	@Override
	default Data getValue(DashboardDataKey key)
	{
		return getValue(key.getNodeUUID());
	}

	/**
	 * Like the other key-based defaults, this discards every part of the key except the node UUID.
	 */
	default void setValue(DashboardDataKey key, Data value)
	{
		setValue(key.getNodeUUID(), value);
	}

	public void addDataProviderListener (final UUID varId, DataProviderListener dataProviderListener);

	public void removeDataProviderListener (final UUID varId, DataProviderListener dataProvider);

	default void addDataProviderListener(DashboardDataKey key, DataProviderListener dataProvider)
		{
			addDataProviderListener(key.getNodeUUID(), dataProvider);
		}

	default void removeDataProviderListener(DashboardDataKey key, DataProviderListener dataProvider)
			{
				removeDataProviderListener(key.getNodeUUID(), dataProvider);
			}

	default Object getCollection (final DashboardDataKey var)
	{
		throw new UnsupportedOperationException("Operation nor supported: getCollection");
	}

	
	
	/*
	 * DOM specific methods
	 */
	public void setScriptTable(final UUID varID, final ScriptTable tableValue);

	/**
	 * Default is a no-op; whether any caching happens is left to the implementation.
	 */
	default public void setValidationCacheState(ValidationCacheState state){}

	@NotNull
	public ScriptTable getScriptTable(final UUID varID);

	/**
	 * The table must be a ScriptTable, otherwise the cast throws ClassCastException.
	 */
	default public void setTable(DashboardDataKey id, ListBasedTable table)
	{
		setScriptTable(id.getNodeUUID(), (ScriptTable) table);
	}

	@NotNull
	default public ListBasedTable<? extends Row> getTable(final DashboardDataKey id)
	{
		// Raw cast of the non-null ScriptTable returned for the key's node UUID.
		return (ListBasedTable) getScriptTable(id.getNodeUUID());
	}

	/**
	 * get Map of values stored in this dataprovider
	 *
	 * @return Map of variable id to variable value
	 */
	public Map<UUID, Object> getValues ();

	public void initSystemVariableValue (final SystemVariableType type, final Object value);

	public boolean containsLNVariable (final String name);

	public String getName (final UUID uuid);

	public AbstractUIRootNode getUIRootNode ();

	public void setExecutionPropertiesMap (final Map<String, Object> executionPropertiesMap);

	public void scriptExecutionFinishedSuccessfully ();
	
	public default void dashboardContextActivated(final DashboardContext ctx) {
		//NOP
	}

	/**
	 * Dashboard context deactivation drops every registered listener, while activation does
	 * nothing by default.
	 */
	public default void dashboardContextDeactivated(final DashboardContext ctx) {
		clearListeners();
	}

	default void addPersistentDataProviderListener(final DashboardDataKey key, final DataProviderListener dataProvider) {
		throw new UnsupportedOperationException("addPersistentDataProviderListener not supported in DOM");
	}

	default void removePersistentDataProviderListener(final DashboardDataKey key, final DataProviderListener dataProvider) {
		throw new UnsupportedOperationException("removePersistentDataProviderListener not supported in DOM");
	}
	
	/**
	 * Required of every implementation, because the default dashboardContextDeactivated relies on
	 * it.
	 */
	void clearListeners();
}
