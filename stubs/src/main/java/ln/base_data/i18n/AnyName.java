package ln.base_data.i18n;

/** Stands in for the framework type {@code ln.base_data.i18n.AnyName}. */
public class AnyName {

	/** Stands in for the framework type {@code ln.base_data.i18n.AnyName.InternalType}. */
	public enum InternalType {
		NAME_AND_ATTRIBUTES;
	}
}
