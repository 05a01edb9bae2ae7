package calnolio.api.dashboard;

import java.awt.Rectangle;

import calnolio.api.dashboard.data.DashboardDataKey;

/** Stands in for the framework type {@code calnolio.api.dashboard.ComponentMetaData}: which dashboard element a point of a dashboard panel shows, where it is, and which container holds it. */
public class ComponentMetaData {
	private final DashboardDataKey componentKey;
	private final DashboardDataKey parentContainerKey;
	private final Rectangle dashboardBounds;

	public ComponentMetaData(DashboardDataKey componentKey, DashboardDataKey parentContainerKey, Rectangle dashboardBounds) {
		this.componentKey = componentKey;
		this.parentContainerKey = parentContainerKey;
		this.dashboardBounds = dashboardBounds;
	}

	public DashboardDataKey getComponentDashboardDataKey() {
		return componentKey;
	}

	/** The container's key; {@code null} for the top element. */
	public DashboardDataKey getParentContainerDashboardDataKey() {
		return parentContainerKey;
	}

	/** The component's bounds in the dashboard panel's coordinates. */
	public Rectangle getDashboardBounds() {
		return new Rectangle(dashboardBounds);
	}
}
