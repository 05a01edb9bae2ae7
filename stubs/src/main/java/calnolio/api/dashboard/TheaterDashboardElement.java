package calnolio.api.dashboard;

import calnolio.api.dashboard.configuration.DashboardElementConfiguration;

/** Stands in for the framework type {@code calnolio.api.dashboard.TheaterDashboardElement}: the element of a theater, a stage with bars around it. */
public interface TheaterDashboardElement<T extends DashboardElementConfiguration> extends DashboardElement<T> {
	StageDashboardElement<? extends DashboardElementConfiguration> getStageElement(DashboardPanel.DashboardPanelConfig config);
}
