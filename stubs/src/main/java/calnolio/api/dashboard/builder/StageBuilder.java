package calnolio.api.dashboard.builder;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.StageBuilder}. */
public class StageBuilder implements calnolio.api.dashboard.builder.DashboardBuilder<Object> {
}
