package calnolio.api.dashboard.builder.field_and_table;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.TableProvider}: gives a table to edit and takes the edited table back. */
public interface TableProvider {
	/** Tells the listener when the table changes elsewhere. */
	void registerListener(DataProvider.DataProviderListener listener);

	/** A table to edit. */
	ListBasedTable<? extends Row> getEditableTable();

	DataRowMetaData getMetaData();

	/** Takes the edited table. */
	void setTable(ListBasedTable table);
}
