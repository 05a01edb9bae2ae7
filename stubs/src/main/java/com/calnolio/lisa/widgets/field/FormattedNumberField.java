package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.util.FormattedNumber;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.FormattedNumberField}: a field for
 * a {@link FormattedNumber}; typed numbers get the decimals and zero display of the field's number.
 */
public class FormattedNumberField extends AbstractNumberField<FormattedNumber> {

	private static final long serialVersionUID = 1L;

	private FormattedNumber template;

	/**
	 * A field for numbers with two decimals.
	 */
	public FormattedNumberField() {
		this(new FormattedNumber(0L, 2, true));
	}

	/**
	 * @param number the first value, which also gives the decimals
	 */
	public FormattedNumberField(FormattedNumber number) {
		this(number, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
	}

	public FormattedNumberField(FormattedNumber number, double minValue, double maxValue) {
		super(minValue, maxValue);
		this.template = number;
		setValue(number);
	}

	@Override
	protected FormattedNumber create(double number) {
		return new FormattedNumber(number, template.getDecimals(), template.isShowZero());
	}

	@Override
	public void setValue(Object value) {
		if (value instanceof FormattedNumber) {
			template = (FormattedNumber) value;
		} else if (value instanceof Number) {
			value = create(((Number) value).doubleValue());
		}
		super.setValue(value);
	}

	public FormattedNumber getFormattedNumber() {
		return (FormattedNumber) getValue();
	}

	public void setFormattedNumber(FormattedNumber number) {
		setValue(number);
	}
}
