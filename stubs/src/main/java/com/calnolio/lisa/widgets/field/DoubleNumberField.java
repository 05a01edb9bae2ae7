package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.util.DoubleNumber;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.DoubleNumberField}: a field for a
 * floating point number ({@link DoubleNumber}) shown with its number of decimals.
 */
public class DoubleNumberField extends AbstractNumberField<DoubleNumber> {

	private static final long serialVersionUID = 1L;

	private DoubleNumber template;

	public DoubleNumberField() {
		this(new DoubleNumber(0d, 0, 6, true), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
	}

	public DoubleNumberField(DoubleNumber number, double minValue, double maxValue) {
		super(minValue, maxValue);
		this.template = number;
		setValue(number);
	}

	@Override
	protected DoubleNumber create(double number) {
		return new DoubleNumber(number, template.getMinDecimals(), template.getMaxDecimals(), template.isShowZero());
	}

	@Override
	public void setValue(Object value) {
		if (value instanceof DoubleNumber) {
			template = (DoubleNumber) value;
		} else if (value instanceof Number) {
			value = create(((Number) value).doubleValue());
		}
		super.setValue(value);
	}
}
