package ln.base_data.num;

import java.math.BigDecimal;

/**
 * Stands in for the framework type {@code ln.base_data.num.FloatData}: the base of the floating-point number types.
 *
 * @param <T> the value class
 */
public abstract class FloatData<T extends ln.base_data.Data> extends NumericData<T> {

	private static final long serialVersionUID = 1L;

	protected final Double value;

	protected FloatData(Double value) {
		this.value = value;
	}

	@Override
	protected BigDecimal decimalValue() {
		return value == null ? null : new BigDecimal(Double.toString(value));
	}

	@Override
	protected Object value() {
		return value;
	}

	@Override
	public double doubleValue() {
		return value == null ? 0d : value;
	}

	@Override
	public String encode() {
		return value == null ? "" : decimalValue().stripTrailingZeros().toPlainString();
	}
}
