package calnolio.api.dashboard.builder;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.SceneBuilder}. */
public class SceneBuilder implements calnolio.api.dashboard.builder.DashboardBuilder<Object> {
}
