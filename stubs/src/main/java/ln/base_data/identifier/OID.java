/*
 * Wraps a nullable Long id; NIL holds null, so longValue gives 0 for it.
 */
package ln.base_data.identifier;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.identifier.OID}: the numeric id of a stored object. */
public final class OID extends NaturalOrderedData<OID> {

	private static final long serialVersionUID = 1L;

	public static final OID NIL = new OID(null);

	public static final DataType<OID> TYPE = new AbstractDataType<>(12, "OID", "Objekt-ID", ParameterCategory.OTHER,
			OID.class, () -> NIL, s -> valueOf(Long.parseLong(s.trim())));

	private final Long value;

	private OID(Long value) {
		this.value = value;
	}

	public static OID valueOf(long value) {
		return new OID(value);
	}

	/** The id; 0 for NIL. */
	public long longValue() {
		return value == null ? 0L : value;
	}

	@Override
	protected Object value() {
		return value;
	}

	@Override
	protected int compareValue(OID other) {
		return Long.compare(value, other.value);
	}

	@Override
	public DataType<OID> getDataType() {
		return TYPE;
	}
}
