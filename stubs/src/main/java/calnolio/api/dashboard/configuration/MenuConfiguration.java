package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.MenuConfiguration}. */
public interface MenuConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.MenuConfiguration.MenuLookAndFeelType}. */
	public enum MenuLookAndFeelType {
		;
	}
}
