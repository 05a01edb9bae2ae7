package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ImageConfiguration}. */
public interface ImageConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ImageConfiguration.ImageLookAndFeelType}. */
	public enum ImageLookAndFeelType {
		REFLECTION;
	}
}
