package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.VariableConfiguration}. */
public interface VariableConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.VariableConfiguration.VariableLookAndFeelType}. */
	public enum VariableLookAndFeelType {
		;
	}
}
