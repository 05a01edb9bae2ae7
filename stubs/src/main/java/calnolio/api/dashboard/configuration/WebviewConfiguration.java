package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.WebviewConfiguration}. */
public interface WebviewConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.WebviewConfiguration.WebviewLookAndFeelType}. */
	public enum WebviewLookAndFeelType {
		STANDARD;
	}
}
