package calnolio.api.dashboard.context;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardViewConfig}. */
public class DashboardViewConfig {
}
