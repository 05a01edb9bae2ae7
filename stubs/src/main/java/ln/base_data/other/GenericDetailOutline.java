package ln.base_data.other;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.text.AbstractUnicode;

/**
 * Stands in for the framework type {@code ln.base_data.other.GenericDetailOutline}: the key of a detail outline (how a
 * value is broken down, e.g. by single documents), as text.
 */
public final class GenericDetailOutline extends AbstractUnicode<GenericDetailOutline> {

	private static final long serialVersionUID = 1L;

	public static final GenericDetailOutline NIL = new GenericDetailOutline(null);

	public static final DataType<GenericDetailOutline> TYPE = new AbstractDataType<>(11, "GenericDetailOutline",
			"Detailaufriss", ParameterCategory.OTHER, GenericDetailOutline.class, () -> NIL, GenericDetailOutline::valueOf);

	private GenericDetailOutline(String key) {
		super(key);
	}

	/** The outline with the key; {@code null} and the empty text give NIL. */
	public static GenericDetailOutline valueOf(CharSequence key) {
		String s = nilIfEmpty(key);
		return s == null ? NIL : new GenericDetailOutline(s);
	}

	@Override
	public DataType<GenericDetailOutline> getDataType() {
		return TYPE;
	}
}
