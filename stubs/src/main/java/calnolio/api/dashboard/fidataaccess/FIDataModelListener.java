package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FIDataModelListener}: told when the FI data model changes. */
@FunctionalInterface
public interface FIDataModelListener {
	void fiDataModelChanged();
}
