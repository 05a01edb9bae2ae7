package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DashboardElementConfiguration}: the layout configuration of a dashboard element; the element kinds' interfaces add what their builders read. */
public interface DashboardElementConfiguration {
}
