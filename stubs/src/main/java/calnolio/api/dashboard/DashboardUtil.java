package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardUtil}. */
public class DashboardUtil {
}
