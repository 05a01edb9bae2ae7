package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingTheaterConfiguration}: a theater shown in Swing. */
public interface SwingTheaterConfiguration extends TheaterConfiguration, SwingContainerConfiguration {
}
