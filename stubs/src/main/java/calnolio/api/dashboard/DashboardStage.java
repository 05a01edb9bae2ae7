package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardStage}. */
public class DashboardStage {

	/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardStage.SceneHistoryType}. */
	public enum SceneHistoryType {
		ADD, CLEAR_AND_SET, NONE, REPLACE;
	}
}
