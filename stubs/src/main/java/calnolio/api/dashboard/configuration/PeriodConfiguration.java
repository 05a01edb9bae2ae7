package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.PeriodConfiguration}: the configuration of a period chooser. */
public interface PeriodConfiguration extends SwingDashboardElementConfiguration<PeriodConfiguration.PeriodLookAndFeelType> {
	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.PeriodConfiguration.PeriodLookAndFeelType}: the look of a period chooser. */
	enum PeriodLookAndFeelType implements LookAndFeelType {
		STANDARD
	}
}
