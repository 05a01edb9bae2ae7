package calnolio.api.dashboard.builder;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.ImageBuilder}. */
public class ImageBuilder implements calnolio.api.dashboard.builder.DashboardBuilder<Object> {
}
