package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardComponent}: the component a builder made for a dashboard element. */
public interface DashboardComponent {
	/** Releases what the component holds; it is not shown again. */
	void kill();
}
