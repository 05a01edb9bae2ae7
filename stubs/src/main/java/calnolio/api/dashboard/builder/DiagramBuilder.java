package calnolio.api.dashboard.builder;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.DiagramBuilder}. */
public class DiagramBuilder implements calnolio.api.dashboard.builder.DashboardBuilder<Object> {
}
