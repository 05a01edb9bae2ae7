package com.calnolio.lisa.util;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.PercentageNumber}.
 * <p>
 * A percentage held as a fraction in fixed point: 1235 at 4 decimals is 0.1235, shown as "12,35 %".
 * {@link #getDecimals()} counts the decimals of the fraction, which are two more than the shown decimals of the
 * percentage. {@link #intValue()} is the whole percentage (40 for 0.4).
 */
public class PercentageNumber extends FormattedNumber {
	private static final long serialVersionUID = 1L;

	/**
	 * @param fraction the fraction (0.4 for 40 %)
	 * @param percentDecimals the decimals shown for the percentage
	 */
	public PercentageNumber(double fraction, int percentDecimals, boolean showZero) {
		super(fraction, percentDecimals + 2, showZero);
	}

	/**
	 * @param value the fraction in fixed point
	 * @param decimals the decimals of {@code value}; with {@code percentDecimals} they count the decimals shown for
	 *            the percentage instead, and the fraction has two more
	 */
	public PercentageNumber(long value, int decimals, boolean showZero, boolean percentDecimals) {
		super(value, percentDecimals ? decimals + 2 : decimals, showZero);
	}

	@Override
	public PercentageNumber createClone(long newValue) {
		return new PercentageNumber(newValue, getDecimals(), isShowZero(), false);
	}

	/** @return the whole percentage, 40 for a fraction of 0.4 */
	@Override
	public int intValue() {
		return (int) (longValue() / MathUtil.pow10(Math.max(0, getDecimals() - 2)));
	}

	/** @return the percentage as a text, e.g. "12,35 %" */
	@Override
	public ln.base_data.Data<?> toData() {
		return ln.base_data.text.Text.valueOf(toString());
	}

	@Override
	public String toString() {
		if (longValue() == 0 && !isShowZero()) {
			return "";
		}
		return format(toBigDecimal().movePointRight(2), Math.max(0, getDecimals() - 2)) + " %";
	}
}
