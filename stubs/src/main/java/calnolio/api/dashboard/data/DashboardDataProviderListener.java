package calnolio.api.dashboard.data;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/** Stands in for the framework type {@code calnolio.api.dashboard.data.DashboardDataProviderListener}: a data provider listener given as a lambda of old and new data. */
@FunctionalInterface
public interface DashboardDataProviderListener extends DataProvider.DataProviderListener {
}
