package com.calnolio.lisa.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.FormattedNumber}.
 * <p>
 * A fixed-point number: the value is held as a long at a number of decimals (1234 at 2 decimals is 12.34).
 * {@link #longValue()} is that long, {@link #doubleValue()} the number it stands for. With {@code showZero} false a
 * zero shows as an empty text.
 */
public class FormattedNumber extends Number implements Comparable<FormattedNumber> {
	private static final long serialVersionUID = 1L;

	private final long value;
	private final int decimals;
	private final boolean showZero;

	/** @param value the fixed-point value at {@code decimals} decimals */
	public FormattedNumber(long value, int decimals, boolean showZero) {
		this.value = value;
		this.decimals = decimals;
		this.showZero = showZero;
	}

	/** @param value the number, rounded to {@code decimals} decimals */
	public FormattedNumber(double value, int decimals, boolean showZero) {
		this(MathUtil.round(value * MathUtil.pow10(decimals)), decimals, showZero);
	}

	/** @return the number as a data value shown with its decimals and grouping marks */
	public ln.base_data.Data<?> toData() {
		return ln.base_data.num.FormattedFloat64.valueOf(doubleValue(), decimals, true);
	}

	/** @return a number with the same decimals and zero display and the given fixed-point value */
	public FormattedNumber createClone(long newValue) {
		return new FormattedNumber(newValue, decimals, showZero);
	}

	public int getDecimals() {
		return decimals;
	}

	public boolean isShowZero() {
		return showZero;
	}

	/** @return the fixed-point value */
	@Override
	public long longValue() {
		return value;
	}

	/** @return the integer part of the number */
	@Override
	public int intValue() {
		return (int) (value / MathUtil.pow10(decimals));
	}

	@Override
	public float floatValue() {
		return (float) doubleValue();
	}

	@Override
	public double doubleValue() {
		return toBigDecimal().doubleValue();
	}

	public BigDecimal toBigDecimal() {
		return BigDecimal.valueOf(value, decimals);
	}

	@Override
	public int compareTo(FormattedNumber other) {
		return toBigDecimal().compareTo(other.toBigDecimal());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FormattedNumber) || obj.getClass() != getClass()) {
			return false;
		}
		FormattedNumber other = (FormattedNumber) obj;
		return compareTo(other) == 0 && showZero == other.showZero;
	}

	@Override
	public int hashCode() {
		return toBigDecimal().stripTrailingZeros().hashCode();
	}

	/** @return the number with its decimals and grouping in the default locale, empty for a hidden zero */
	@Override
	public String toString() {
		if (value == 0 && !showZero) {
			return "";
		}
		return format(toBigDecimal(), decimals);
	}

	static String format(BigDecimal number, int decimals) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(Math.max(0, decimals));
		format.setMaximumFractionDigits(Math.max(0, decimals));
		return format.format(number);
	}
}
