package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.text.ParseException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.NaturalFormattedNumberField}: a
 * field for a whole number ({@link NaturalFormattedNumber}).
 */
public class NaturalFormattedNumberField extends AbstractNumberField<NaturalFormattedNumber> {

	private static final long serialVersionUID = 1L;

	private boolean showZero;

	public NaturalFormattedNumberField() {
		this(new NaturalFormattedNumber(0L, true), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
	}

	public NaturalFormattedNumberField(NaturalFormattedNumber number, double minValue, double maxValue) {
		super(minValue, maxValue);
		this.showZero = number == null || number.isShowZero();
		setValue(number);
	}

	@Override
	protected double parse(String text) throws ParseException {
		double number = super.parse(text);
		if (number != Math.rint(number)) {
			throw new ParseException(text, 0);
		}
		return number;
	}

	@Override
	protected NaturalFormattedNumber create(double number) {
		return new NaturalFormattedNumber(Math.round(number), showZero);
	}

	@Override
	public void setValue(Object value) {
		if (value instanceof NaturalFormattedNumber) {
			showZero = ((NaturalFormattedNumber) value).isShowZero();
		} else if (value instanceof Number) {
			value = create(((Number) value).doubleValue());
		}
		super.setValue(value);
	}

	public NaturalFormattedNumber getFormattedNumber() {
		return (NaturalFormattedNumber) getValue();
	}

	public void setFormattedNumber(NaturalFormattedNumber number) {
		setValue(number);
	}
}
