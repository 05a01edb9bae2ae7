package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SceneConfiguration}: the configuration of a scene. */
public interface SceneConfiguration extends DashboardElementConfiguration {
	/** {@code true} when the scene can be switched into an edit mode. */
	boolean hasEditMode();
}
