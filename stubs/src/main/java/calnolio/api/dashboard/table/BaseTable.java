package calnolio.api.dashboard.table;

import com.calnolio.lisa.widgets.table.TableSelection;

import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;

/** Stands in for the framework type {@code calnolio.api.dashboard.table.BaseTable}: a component that shows a table and whose selection other elements of the dashboard can use. */
public interface BaseTable {
	void addSelectionListener(TableSelectionListener listener);

	TableSelection getSelection();

	DashboardDataKey getRowTableKey();

	DashboardDataKey getColumnTableKey();

	int getVisibleRowCount();

	int getVisibleColumnCount();

	/** The column of the source table shown as the given visible column. */
	int getOriginalTableColumnIndex(int visibleColumn);

	int getRowIndexInSourceTable(ListBasedTable<? extends Row> table, int visibleRow);

	int getColumnIndexInSourceTable(ListBasedTable<? extends Row> table, int visibleColumn);
}
