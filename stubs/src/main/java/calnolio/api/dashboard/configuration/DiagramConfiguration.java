package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration}: the configuration of a diagram: which table columns give rows, categories and values. */
public interface DiagramConfiguration extends SwingDashboardElementConfiguration<DiagramConfiguration.DiagramLookAndFeelType> {
	AxisConfiguration getRowConfiguration();

	AxisConfiguration getCategoryConfiguration();

	ValueConfiguration getValueConfiguration();

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration.AxisConfiguration}: the columns that identify and name an axis' entries. */
	interface AxisConfiguration extends TableConfiguration {
		Name getIDColumnName();

		Name getDisplayColumnName();
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration.ValueConfiguration}: the columns of a diagram's values. */
	interface ValueConfiguration extends TableConfiguration {
		Name getRowIDColumnName();

		Name getCategoryIDColumnName();

		Name getValueColumnName();
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration.TableConfiguration}: the table a diagram axis or its values come from. */
	interface TableConfiguration {
		DashboardDataKey getTableDataKey();
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DiagramConfiguration.DiagramLookAndFeelType}: the look of a diagram. */
	enum DiagramLookAndFeelType implements LookAndFeelType {
		BAR, CIRCLE
	}
}
