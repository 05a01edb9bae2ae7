package com.calnolio.lisa.widgets.field;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.AbstractNumberField}.
 * <p>
 * Base of the number fields: right aligned, the text is read with the user's number format, and a
 * number outside the minimum and maximum is refused. Subclasses make their number type from the parsed
 * number and give its text.
 *
 * @param <N> the number type of the value
 */
public abstract class AbstractNumberField<N extends Number> extends LNFormattedTextField {

	private static final long serialVersionUID = 1L;

	private double minValue = Double.NEGATIVE_INFINITY;
	private double maxValue = Double.POSITIVE_INFINITY;

	protected AbstractNumberField(double minValue, double maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		setHorizontalAlignment(SwingConstants.RIGHT);
		setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter()));
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * @return the number for the parsed number
	 */
	protected abstract N create(double number);

	/**
	 * @return the text of the number
	 */
	protected String format(N number) {
		return number.toString();
	}

	/**
	 * @return the number in the text, before it becomes the value (e.g. a percentage's fraction)
	 */
	protected double parse(String text) throws ParseException {
		String t = text.trim();
		ParsePosition position = new ParsePosition(0);
		Number n = NumberFormat.getNumberInstance().parse(t, position);
		if (n == null || position.getIndex() < t.length()) {
			throw new ParseException(text, position.getErrorIndex() < 0 ? position.getIndex() : position.getErrorIndex());
		}
		return n.doubleValue();
	}

	/**
	 * @return the number for an empty text (zero), or null if the field can be empty
	 */
	protected N emptyValue() {
		return create(0);
	}

	/**
	 * Turns text into numbers of the field's type and back.
	 */
	private final class NumberFormatter extends JFormattedTextField.AbstractFormatter {
		private static final long serialVersionUID = 1L;

		@Override
		public Object stringToValue(String text) throws ParseException {
			if (text == null || text.trim().isEmpty()) {
				return emptyValue();
			}
			double number = parse(text);
			if (number < minValue || number > maxValue) {
				throw new ParseException(text, 0);
			}
			return create(number);
		}

		@Override
		@SuppressWarnings("unchecked")
		public String valueToString(Object value) {
			return value == null ? "" : format((N) value);
		}
	}
}
