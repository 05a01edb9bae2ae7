package calnolio.api.dashboard.builder.field_and_table;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.DashboardTableProvider}: a table provider over a table of a data provider. */
public class DashboardTableProvider implements TableProvider {
	private final DataProvider dataProvider;
	private final DashboardDataKey key;
	private final DataRowMetaData metaData;

	public DashboardTableProvider(DataProvider dataProvider, DashboardDataKey key, DataRowMetaData metaData) {
		this.dataProvider = dataProvider;
		this.key = key;
		this.metaData = metaData;
	}

	@Override
	public void registerListener(DataProvider.DataProviderListener listener) {
		dataProvider.addDataProviderListener(key, listener);
	}

	@Override
	public ListBasedTable<? extends Row> getEditableTable() {
		return dataProvider.getTable(key);
	}

	@Override
	public DataRowMetaData getMetaData() {
		return metaData;
	}

	@Override
	public void setTable(ListBasedTable table) {
		dataProvider.setTable(key, table);
	}

	public DataProvider getDataProvider() {
		return dataProvider;
	}

	public DashboardDataKey getKey() {
		return key;
	}
}
