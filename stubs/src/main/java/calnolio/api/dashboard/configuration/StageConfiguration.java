package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.StageConfiguration}: the configuration of a stage, which shows one scene at a time. */
public interface StageConfiguration extends SwingContainerConfiguration {
	/** The scene shown first. */
	DashboardElement<? extends SceneConfiguration> getInitialScene(DashboardContext context);

	/** The scene shown when a scene fails; {@code null} for none. */
	DashboardElement<? extends SceneConfiguration> getErrorScene(DashboardContext context);
}
