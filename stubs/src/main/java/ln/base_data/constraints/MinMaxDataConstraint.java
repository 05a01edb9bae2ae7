package ln.base_data.constraints;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;

/**
 * Stands in for the framework type {@code ln.base_data.constraints.MinMaxDataConstraint}: values between a lower and an
 * upper bound (each may be NIL for "no bound", each inclusive or exclusive). A value beyond an inclusive bound is set to
 * the bound; one that reaches an exclusive bound is rejected.
 *
 * @param <T> the value class
 */
@SuppressWarnings("rawtypes")
public class MinMaxDataConstraint<T extends NaturalOrderedData> extends DataConstraint<T> {

	private static final long serialVersionUID = 1L;

	private final T min;
	private final boolean includeMin;
	private final T max;
	private final boolean includeMax;

	public MinMaxDataConstraint(T min, boolean includeMin, T max, boolean includeMax) {
		this.min = min;
		this.includeMin = includeMin;
		this.max = max;
		this.includeMax = includeMax;
	}

	public T getMin() {
		return min;
	}

	public T getMax() {
		return max;
	}

	public boolean includeMin() {
		return includeMin;
	}

	public boolean includeMax() {
		return includeMax;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public T accept(T value) {
		if (value == null || value.isNIL()) {
			return value;
		}
		NaturalOrderedData v = value;
		if (isBound(min)) {
			int c = v.compareTo(min);
			if (c < 0 || c == 0 && !includeMin) {
				if (!includeMin) {
					throw new InvalidDataException("Der Wert " + value + " muss größer als " + min + " sein");
				}
				return convert(min, value);
			}
		}
		if (isBound(max)) {
			int c = v.compareTo(max);
			if (c > 0 || c == 0 && !includeMax) {
				if (!includeMax) {
					throw new InvalidDataException("Der Wert " + value + " muss kleiner als " + max + " sein");
				}
				return convert(max, value);
			}
		}
		return value;
	}

	private static boolean isBound(Object bound) {
		return bound instanceof Data && !((Data<?>) bound).isNIL();
	}

	/** The bound in the type of the value. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T extends NaturalOrderedData> T convert(T bound, T value) {
		return (T) value.getDataType().convert(bound);
	}

	@Override
	protected Object[] parameters() {
		return new Object[] { min, includeMin, max, includeMax };
	}
}
