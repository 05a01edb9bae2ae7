package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.StageBarConfiguration}: the configuration of a stage bar. */
public interface StageBarConfiguration extends SwingDashboardElementConfiguration<StageBarConfiguration.StageBarLookAndFeelType> {
	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.StageBarConfiguration.StageBarLookAndFeelType}: the look of a stage bar. */
	enum StageBarLookAndFeelType implements LookAndFeelType {
		STANDARD
	}
}
