package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.ExternalAccessManager}. */
public class ExternalAccessManager {

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.ExternalAccessManager.IdentifiableKey}. */
	public enum IdentifiableKey {
		ACCOUNTING_AREA_KEY, DEFAULT, INSTANCE_DOCUMENT_KEY;
	}
}
