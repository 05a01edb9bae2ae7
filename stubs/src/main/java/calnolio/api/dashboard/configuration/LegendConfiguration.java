package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LegendConfiguration}. */
public interface LegendConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LegendConfiguration.LegendLookAndFeelType}. */
	public enum LegendLookAndFeelType {
		;
	}
}
