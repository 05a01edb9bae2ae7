package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.StageBarConfiguration}. */
public interface StageBarConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.StageBarConfiguration.StageBarLookAndFeelType}. */
	public enum StageBarLookAndFeelType {
		STANDARD;
	}
}
