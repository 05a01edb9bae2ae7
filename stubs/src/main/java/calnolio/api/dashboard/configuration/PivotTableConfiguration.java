package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.PivotTableConfiguration}. */
public interface PivotTableConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.PivotTableConfiguration.PivotTableLookAndFeelType}. */
	public enum PivotTableLookAndFeelType {
		STANDARD;
	}
}
