package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.VariableConfiguration}: the configuration of a variable. */
public interface VariableConfiguration extends SwingDashboardElementConfiguration<VariableConfiguration.VariableLookAndFeelType> {
	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.VariableConfiguration.VariableLookAndFeelType}: the look of a variable. */
	enum VariableLookAndFeelType implements LookAndFeelType {
		STANDARD
	}
}
