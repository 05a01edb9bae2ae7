package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.VisualDashboardTheaterCreator}. */
public class VisualDashboardTheaterCreator {
}
