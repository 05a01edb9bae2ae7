package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.VisualDashboardComponent}. */
public class VisualDashboardComponent extends calnolio.api.dashboard.DashboardComponent {
}
