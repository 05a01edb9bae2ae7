package ln.base_data.other;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.other.Unknown}: the type of values whose type is not known (a
 * placeholder); a value keeps its text as it was given.
 */
public final class Unknown extends ln.base_data.Data<Unknown> {

	private static final long serialVersionUID = 1L;

	public static final Unknown NIL = new Unknown(null);

	public static final DataType<Unknown> TYPE = new AbstractDataType<>(0, "Unknown", "Unbekannt", ParameterCategory.NONE,
			Unknown.class, () -> NIL, Unknown::new);

	private final String value;

	private Unknown(String value) {
		this.value = value;
	}

	@Override
	protected Object value() {
		return value;
	}

	@Override
	public DataType<Unknown> getDataType() {
		return TYPE;
	}
}
