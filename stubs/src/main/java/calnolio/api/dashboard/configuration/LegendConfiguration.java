package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LegendConfiguration}: the configuration of a legend. */
public interface LegendConfiguration extends SwingDashboardElementConfiguration<LegendConfiguration.LegendLookAndFeelType> {
	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LegendConfiguration.LegendLookAndFeelType}: the look of a legend. */
	enum LegendLookAndFeelType implements LookAndFeelType {
		STANDARD
	}
}
