package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.VisualDashboardStage}. */
public class VisualDashboardStage extends calnolio.api.dashboard.DashboardComponent {
}
