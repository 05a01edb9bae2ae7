package calnolio.api.dashboard.context;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardContext}. */
public class DashboardContext {
}
