package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LineConfiguration}. */
public interface LineConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LineConfiguration.LineLookAndFeelType}. */
	public enum LineLookAndFeelType {
		;
	}
}
