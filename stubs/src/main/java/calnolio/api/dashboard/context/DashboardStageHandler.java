package calnolio.api.dashboard.context;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardStageHandler}. */
public class DashboardStageHandler {

	/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardStageHandler.EditButtonController}. */
	public static class EditButtonController {
	}
}
