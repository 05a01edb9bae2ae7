package ln.base_data;

import ln.base_data.constraints.DataConstrainable;
import ln.base_data.locale.DataFormatContext;

/**
 * Stands in for the framework type {@code ln.base_data.NaturalOrderedData}: values with a natural order (numbers,
 * truth values, points in time). NIL sorts before every other value. The order does not depend on the locale.
 *
 * @param <T> the value class
 */
public abstract class NaturalOrderedData<T> extends Data<T> implements Comparable<T>, SortableData, DataConstrainable {

	private static final long serialVersionUID = 1L;

	/** Compares two non-NIL values of this class. */
	protected abstract int compareValue(T other);

	@Override
	public int compareTo(T other) {
		Data<?> o = (Data<?>) other;
		if (isNIL() || o.isNIL()) {
			return Boolean.compare(!isNIL(), !o.isNIL());
		}
		return compareValue(other);
	}

	/** The natural order; the context does not matter. */
	@Override
	@SuppressWarnings("unchecked")
	public int compareTo(SortableData other, DataFormatContext context) {
		return compareTo((T) other);
	}
}
