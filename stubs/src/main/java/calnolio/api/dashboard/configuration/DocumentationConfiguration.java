package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DocumentationConfiguration}: the configuration of a documentation view. */
public interface DocumentationConfiguration extends SwingDashboardElementConfiguration<DocumentationConfiguration.DocumentationLookAndFeelType> {
	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DocumentationConfiguration.DocumentationLookAndFeelType}: the look of a documentation view. */
	enum DocumentationLookAndFeelType implements LookAndFeelType {
		STANDARD
	}
}
