package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DefaultComponentStateConfiguration}. */
public class DefaultComponentStateConfiguration<T> extends calnolio.api.dashboard.configuration.ComponentStateConfiguration<T> {
}
