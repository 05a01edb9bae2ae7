package com.calnolio.lisa.util;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.NaturalFormattedNumber}.
 * <p>
 * A whole number without decimals, shown with grouping.
 */
public class NaturalFormattedNumber extends FormattedNumber {
	private static final long serialVersionUID = 1L;

	public NaturalFormattedNumber(long value, boolean showZero) {
		super(value, 0, showZero);
	}

	@Override
	public NaturalFormattedNumber createClone(long newValue) {
		return new NaturalFormattedNumber(newValue, isShowZero());
	}
}
