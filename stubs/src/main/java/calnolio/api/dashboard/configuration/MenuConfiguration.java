package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.MenuConfiguration}: the configuration of a menu element. */
public interface MenuConfiguration extends SwingDashboardElementConfiguration<MenuConfiguration.MenuLookAndFeelType> {
	TextTypeConfiguration getTextConfiguration();

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.MenuConfiguration.MenuLookAndFeelType}: the look of a menu. */
	enum MenuLookAndFeelType implements LookAndFeelType {
		BUTTON, MENU_BAR
	}
}
