package calnolio.api.dashboard.builder;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.TheaterBuilder}. */
public class TheaterBuilder implements calnolio.api.dashboard.builder.DashboardBuilder<Object> {
}
