package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.ActivatableDashboardComponent}: a dashboard component that listens to its data only while its dashboard is active. */
public interface ActivatableDashboardComponent extends DashboardComponent {
	void activate();

	void deactivate();
}
