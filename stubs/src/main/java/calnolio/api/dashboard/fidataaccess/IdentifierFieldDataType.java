package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType}: how FI data model elements are identified: by URI path or by object ID. */
public enum IdentifierFieldDataType {
	URI, OID
}
