package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.StageController}. */
public class StageController {

	/** Stands in for the framework type {@code calnolio.api.dashboard.StageController.State}. */
	public enum State {
		EDIT_WITHOUT_CHANGES, EDIT_WITH_CHANGES, VIEW;
	}
}
