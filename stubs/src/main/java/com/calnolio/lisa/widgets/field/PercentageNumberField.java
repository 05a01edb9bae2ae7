package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.util.PercentageNumber;

import java.text.ParseException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.PercentageNumberField}: a field for
 * a percentage ({@link PercentageNumber}); the user types the percentage (with or without "%"), the
 * value is the fraction. The minimum and maximum are fractions too.
 */
public class PercentageNumberField extends AbstractNumberField<PercentageNumber> {

	private static final long serialVersionUID = 1L;

	private PercentageNumber template;
	private final boolean showSign;

	public PercentageNumberField() {
		this(new PercentageNumber(0.0, 2, true), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
	}

	public PercentageNumberField(PercentageNumber number, double minValue, double maxValue) {
		this(null, number, minValue, maxValue, false);
	}

	/**
	 * @param showSign whether positive percentages show a "+"
	 */
	public PercentageNumberField(FieldWidth width, PercentageNumber number, double minValue, double maxValue, boolean showSign) {
		super(minValue, maxValue);
		this.template = number;
		this.showSign = showSign;
		if (width != null) {
			setPreferredWidth(width.getPixels());
		}
		setValue(number);
	}

	@Override
	protected double parse(String text) throws ParseException {
		String t = text.replace("%", "").replace("+", "").trim();
		return super.parse(t) / 100.0;
	}

	@Override
	protected PercentageNumber create(double fraction) {
		return new PercentageNumber(fraction, Math.max(0, template.getDecimals() - 2), template.isShowZero());
	}

	@Override
	protected String format(PercentageNumber number) {
		String text = number.toString();
		return showSign && number.longValue() > 0 ? "+" + text : text;
	}

	@Override
	public void setValue(Object value) {
		if (value instanceof PercentageNumber) {
			template = (PercentageNumber) value;
		} else if (value instanceof Number) {
			value = create(((Number) value).doubleValue());
		}
		super.setValue(value);
	}

	public PercentageNumber getPercentageNumber() {
		return (PercentageNumber) getValue();
	}

	public void setPercentageNumber(PercentageNumber number) {
		setValue(number);
	}
}
