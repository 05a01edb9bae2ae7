package calnolio.api.dashboard.builder;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.TextBuilder}. */
public class TextBuilder implements calnolio.api.dashboard.builder.DashboardBuilder<Object> {
}
