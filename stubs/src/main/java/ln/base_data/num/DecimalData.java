package ln.base_data.num;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stands in for the framework type {@code ln.base_data.num.DecimalData}: the base of the decimal types, exact numbers
 * with a fixed number of decimal places (rounded half up to them).
 *
 * @param <T> the value class
 */
public abstract class DecimalData<T extends ln.base_data.Data> extends NumericData<T> {

	private static final long serialVersionUID = 1L;

	protected final BigDecimal value;

	protected DecimalData(BigDecimal value, int decimalPlaces) {
		this.value = value == null ? null : value.setScale(decimalPlaces, RoundingMode.HALF_UP);
	}

	@Override
	protected BigDecimal decimalValue() {
		return value;
	}

	/** The number of decimal places of the type. */
	public abstract int getDecimalPlaces();

	@Override
	protected int minimumFractionDigits() {
		return getDecimalPlaces();
	}
}
