package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ActionConfiguration}. */
public interface ActionConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ActionConfiguration.ActionLookAndFeelType}. */
	public enum ActionLookAndFeelType {
		HYPERLINK;
	}
}
