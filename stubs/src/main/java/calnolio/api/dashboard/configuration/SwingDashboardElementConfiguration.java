package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.DashboardComponentLayoutConstraints;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingDashboardElementConfiguration}: the configuration of an element shown in Swing: look, usability, visibility and layout constraints. */
public interface SwingDashboardElementConfiguration<T extends LookAndFeelType> extends DashboardElementConfiguration {
	T getSelectedLookAndFeelType();

	ComponentStateConfiguration<ComponentUsability> getUsability();

	ComponentStateConfiguration<ComponentVisibility> getVisibility();

	DashboardComponentLayoutConstraints getLayoutConstraints();
}
