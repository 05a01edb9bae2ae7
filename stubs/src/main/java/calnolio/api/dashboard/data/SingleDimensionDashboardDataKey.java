package calnolio.api.dashboard.data;

/** Stands in for the framework type {@code calnolio.api.dashboard.data.SingleDimensionDashboardDataKey}. */
public class SingleDimensionDashboardDataKey extends calnolio.api.dashboard.data.DashboardDataKey {
}
