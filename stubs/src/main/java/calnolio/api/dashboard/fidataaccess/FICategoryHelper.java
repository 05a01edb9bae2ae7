package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FICategoryHelper}: a configuration that names an FI category, and the field it may refer to. */
public interface FICategoryHelper {
	FICategory getFICategory();

	/** The field the configuration refers to; {@code null} for none. */
	Object getRefNode();
}
