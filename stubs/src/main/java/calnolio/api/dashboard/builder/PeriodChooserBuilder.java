package calnolio.api.dashboard.builder;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.PeriodChooserBuilder}. */
public class PeriodChooserBuilder implements calnolio.api.dashboard.builder.DashboardBuilder<Object> {
}
