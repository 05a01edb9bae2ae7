package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.WebviewConfiguration}: the configuration of a web view. */
public interface WebviewConfiguration extends SwingDashboardElementConfiguration<WebviewConfiguration.WebviewLookAndFeelType> {
	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.WebviewConfiguration.WebviewLookAndFeelType}: the look of a web view. */
	enum WebviewLookAndFeelType implements LookAndFeelType {
		STANDARD
	}
}
