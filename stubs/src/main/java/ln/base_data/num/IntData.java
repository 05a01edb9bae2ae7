package ln.base_data.num;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ln.base_data.InvalidDataException;

/**
 * Stands in for the framework type {@code ln.base_data.num.IntData}: the base of the whole-number types. A value outside
 * the range of its type is invalid.
 *
 * @param <T> the value class
 */
public abstract class IntData<T extends ln.base_data.Data> extends NumericData<T> {

	private static final long serialVersionUID = 1L;

	protected final Long value;

	protected IntData(Long value) {
		this.value = value;
	}

	@Override
	protected BigDecimal decimalValue() {
		return value == null ? null : BigDecimal.valueOf(value);
	}

	/** The whole number of the decimal (rounded half up), checked against the range. */
	protected static long toLong(BigDecimal d, long min, long max, String typeName) {
		BigDecimal r = d.setScale(0, RoundingMode.HALF_UP);
		if (r.compareTo(BigDecimal.valueOf(min)) < 0 || r.compareTo(BigDecimal.valueOf(max)) > 0) {
			throw new InvalidDataException("Der Wert " + d.toPlainString() + " liegt außerhalb des Bereichs von "
					+ typeName + " (" + min + " bis " + max + ")");
		}
		return r.longValue();
	}

	@Override
	public long longValue() {
		return value == null ? 0L : value;
	}

	@Override
	public double doubleValue() {
		return value == null ? 0d : value;
	}

	@Override
	public String encode() {
		return value == null ? "" : Long.toString(value);
	}
}
