package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.VisualDashboardTheater}. */
public class VisualDashboardTheater extends calnolio.api.dashboard.DashboardComponent {
}
