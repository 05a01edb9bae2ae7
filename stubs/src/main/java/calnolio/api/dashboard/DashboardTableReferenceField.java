package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardTableReferenceField}: a field whose value is chosen from the rows of a table. */
public interface DashboardTableReferenceField {
}
