package calnolio.api.dashboard;

import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.StageDashboardElement}: the element of a stage, which shows one scene at a time. */
public interface StageDashboardElement<T extends DashboardElementConfiguration> extends DashboardElement<T> {
	/** The scene the stage shows first; {@code null} when there is none. */
	DashboardElement<? extends SceneConfiguration> getInitialSceneElement(DashboardContext context);
}
