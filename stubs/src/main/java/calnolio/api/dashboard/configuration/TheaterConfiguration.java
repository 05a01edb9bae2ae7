package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TheaterConfiguration}: the configuration of a theater, a stage with bars around it. */
public interface TheaterConfiguration extends DashboardElementConfiguration {
	/** {@code true} when the first scene is a referenced one rather than the stage's own initial scene. */
	boolean isUseSceneReference();

	DashboardElement<? extends SceneConfiguration> getInitialSceneReference(DashboardContext context);

	/** The key of the theater's stage element. */
	calnolio.api.dashboard.data.DashboardDataKey getStageDashboardKey(calnolio.api.dashboard.DashboardPanel.DashboardPanelConfig config);
}
