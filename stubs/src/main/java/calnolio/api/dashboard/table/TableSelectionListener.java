package calnolio.api.dashboard.table;

import com.calnolio.lisa.widgets.table.TableSelection;

/** Stands in for the framework type {@code calnolio.api.dashboard.table.TableSelectionListener}: told when the selection of a base table changed. */
@FunctionalInterface
public interface TableSelectionListener {
	void selectionChanged(TableSelection selection);
}
