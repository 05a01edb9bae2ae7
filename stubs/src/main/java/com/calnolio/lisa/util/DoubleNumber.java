package com.calnolio.lisa.util;

import java.math.BigDecimal;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.DoubleNumber}.
 * <p>
 * A floating point number shown with at least {@code minDecimals} and at most {@code maxDecimals} decimals.
 */
public class DoubleNumber extends Number implements Comparable<DoubleNumber> {
	private static final long serialVersionUID = 1L;

	private final double value;
	private final int minDecimals;
	private final int maxDecimals;
	private final boolean showZero;

	public DoubleNumber(double value, int minDecimals, int maxDecimals, boolean showZero) {
		this.value = value;
		this.minDecimals = minDecimals;
		this.maxDecimals = maxDecimals;
		this.showZero = showZero;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}

	public int getMinDecimals() {
		return minDecimals;
	}

	public int getMaxDecimals() {
		return maxDecimals;
	}

	public boolean isShowZero() {
		return showZero;
	}

	@Override
	public int compareTo(DoubleNumber other) {
		return Double.compare(value, other.value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DoubleNumber && Double.compare(value, ((DoubleNumber) obj).value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}

	@Override
	public String toString() {
		if (value == 0 && !showZero) {
			return "";
		}
		java.text.NumberFormat format = java.text.NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(minDecimals);
		format.setMaximumFractionDigits(maxDecimals);
		return format.format(BigDecimal.valueOf(value));
	}
}
