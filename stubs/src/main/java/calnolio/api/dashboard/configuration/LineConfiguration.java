package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LineConfiguration}: the configuration of a line. */
public interface LineConfiguration extends SwingDashboardElementConfiguration<LineConfiguration.LineLookAndFeelType> {
	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LineConfiguration.LineLookAndFeelType}: the look of a line. */
	enum LineLookAndFeelType implements LookAndFeelType {
		BLACK, GRAY, BLUE
	}
}
