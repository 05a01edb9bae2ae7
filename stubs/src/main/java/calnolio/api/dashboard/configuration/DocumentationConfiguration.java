package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DocumentationConfiguration}. */
public interface DocumentationConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DocumentationConfiguration.DocumentationLookAndFeelType}. */
	public enum DocumentationLookAndFeelType {
		STANDARD;
	}
}
