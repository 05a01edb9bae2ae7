package ln.base_data.constraints;

import ln.base_data.num.NumericData;

/**
 * Stands in for the framework type {@code ln.base_data.constraints.NumericDataConstraint}: a range of numbers (see
 * {@link MinMaxDataConstraint}), and whether the numbers are shown as percentages.
 *
 * @param <T> the number class
 */
@SuppressWarnings("rawtypes")
public class NumericDataConstraint<T extends NumericData> extends MinMaxDataConstraint<T> {

	private static final long serialVersionUID = 1L;

	private final boolean showAsPercent;

	public NumericDataConstraint(T min, boolean includeMin, T max, boolean includeMax, boolean showAsPercent) {
		super(min, includeMin, max, includeMax);
		this.showAsPercent = showAsPercent;
	}

	@Override
	public T getMin() {
		return super.getMin();
	}

	@Override
	public T getMax() {
		return super.getMax();
	}

	/** Whether the numbers are shown as percentages. */
	public boolean isShowAsPercent() {
		return showAsPercent;
	}

	@Override
	protected Object[] parameters() {
		return new Object[] { getMin(), includeMin(), getMax(), includeMax(), showAsPercent };
	}
}
