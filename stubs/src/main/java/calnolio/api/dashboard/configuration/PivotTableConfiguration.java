package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.PivotTableConfiguration}: the configuration of a pivot table. */
public interface PivotTableConfiguration extends SwingDashboardElementConfiguration<PivotTableConfiguration.PivotTableLookAndFeelType> {
	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.PivotTableConfiguration.PivotTableLookAndFeelType}: the look of a pivot table. */
	enum PivotTableLookAndFeelType implements LookAndFeelType {
		STANDARD
	}
}
