package calnolio.api.dashboard.table;

/** Stands in for the framework type {@code calnolio.api.dashboard.table.BaseTable}. */
public interface BaseTable {
}
