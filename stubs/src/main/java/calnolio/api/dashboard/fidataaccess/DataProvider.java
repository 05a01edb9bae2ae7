package calnolio.api.dashboard.fidataaccess;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.systemvariable.SystemVariableInformation;

import ln.base_data.Data;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.other.UUID;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.DataProvider}: the values of a running dashboard or script: fields, tables and variables by key, with listeners on their changes. */
public interface DataProvider {
	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.DataProvider.DataProviderListener}: told when a value of the provider changes. */
	interface DataProviderListener {
		/** The value under the key the listener was added for has changed. */
		void valuesChanged(Object source, Object value);

		/** A value of the given kind changed for the element; most listeners only need {@link #valuesChanged}. */
		default void valueChanged(String changeType, UUID elementID) {
		}
	}

	Data getValue(DashboardDataKey key);

	void setValue(DashboardDataKey key, Data value);

	ListBasedTable<? extends Row> getTable(DashboardDataKey key);

	void setTable(DashboardDataKey key, ListBasedTable table);

	/** The collection (for example the list of a list field) under the key. */
	Object getCollection(DashboardDataKey key);

	/** The value of a variable, which may be a data value, a table or another object. */
	Object getVariableValue(DashboardDataKey key);

	/** The key of an element of this provider's own module. */
	DashboardDataKey createDashboardDataKey(UUID nodeUUID);

	void addDataProviderListener(DashboardDataKey key, DataProviderListener listener);

	void removeDataProviderListener(DashboardDataKey key, DataProviderListener listener);

	/** Adds a listener that stays registered when the dashboard is deactivated. */
	void addPersistentDataProviderListener(DashboardDataKey key, DataProviderListener listener);

	void removePersistentDataProviderListener(DashboardDataKey key, DataProviderListener listener);

	/** Tells the listeners of the element that its value changed from the old one. */
	void fireModelChanged(UUID elementID, Object oldValue);

	/** The UUID of the variable with the given name; {@code null} when there is none. */
	UUID getLNVariableUUIDfor(String variableName);

	SystemVariableInformation getSystemVariableInformation();

	/** While disabled, value changes don't start the value change tasks. */
	void disableValueChangeHandler(boolean disable);

	void enableValueChangeHandler();

	/** Releases the provider at the end of the run. */
	void shutdown();
}
