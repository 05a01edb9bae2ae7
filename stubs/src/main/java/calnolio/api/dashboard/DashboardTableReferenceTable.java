package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardTableReferenceTable}: a table that other fields choose their values from. */
public interface DashboardTableReferenceTable {
}
