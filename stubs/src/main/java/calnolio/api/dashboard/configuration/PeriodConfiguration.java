package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.PeriodConfiguration}. */
public interface PeriodConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.PeriodConfiguration.PeriodLookAndFeelType}. */
	public enum PeriodLookAndFeelType {
		STANDARD;
	}
}
