package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardPanel}. */
public class DashboardPanel {

	/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardPanel.DashboardElementResolver}. */
	public interface DashboardElementResolver {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardPanel.DashboardPanelConfig}. */
	public interface DashboardPanelConfig {
	}
}
