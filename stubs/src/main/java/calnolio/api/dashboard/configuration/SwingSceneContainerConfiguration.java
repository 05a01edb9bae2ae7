package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingSceneContainerConfiguration}. */
public interface SwingSceneContainerConfiguration {
}
