package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.SwingDashboardTheaterCreator}. */
public class SwingDashboardTheaterCreator {

	/** Stands in for the framework type {@code calnolio.api.dashboard.SwingDashboardTheaterCreator.Builder}. */
	public static class Builder {
	}
}
