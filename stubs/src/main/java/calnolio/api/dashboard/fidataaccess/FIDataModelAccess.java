package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FIDataModelAccess}. */
public class FIDataModelAccess {
}
