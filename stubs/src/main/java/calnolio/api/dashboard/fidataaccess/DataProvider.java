package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.DataProvider}. */
public interface DataProvider {

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.DataProvider.DataProviderListener}. */
	public interface DataProviderListener {
	}
}
