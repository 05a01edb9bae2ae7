package com.calnolio.lisa.panelwidgets;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.Usable;

import ln.ui_x.XComponent;

/**
 * A number field bound to a key of a {@link PanelModel} holding a {@link FormattedNumber}: it shows the number, takes
 * typed numbers within its range (on Enter or when it loses the focus) and writes them with the decimals of the
 * number it showed. (Common base of the panel number field stand-ins.)
 */
abstract class AbstractPanelNumberField extends JFormattedTextField implements Usable, XComponent {

	private static final long serialVersionUID = 1L;

	private transient FormattedNumber template;
	private double min;
	private double max;
	private boolean showStandardTooltip = true;
	private boolean usable = true;
	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);

	AbstractPanelNumberField(int width, FormattedNumber template, double min, double max) {
		this.template = template;
		this.min = min;
		this.max = max;
		setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter()));
		setFocusLostBehavior(COMMIT_OR_REVERT);
		setHorizontalAlignment(SwingConstants.RIGHT);
		setValue(template);
		if (width > 0) {
			setPreferredSize(new Dimension(width, getPreferredSize().height));
		}
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
		updateTooltip();
	}

	/** The formatter between the shown text and the {@link FormattedNumber}. */
	private final class NumberFormatter extends AbstractFormatter {

		private static final long serialVersionUID = 1L;

		@Override
		public Object stringToValue(String text) throws ParseException {
			String trimmed = text == null ? "" : text.trim();
			if (trimmed.isEmpty()) {
				return template.createClone(0L);
			}
			BigDecimal number = parse(trimmed);
			if (number.doubleValue() < min || number.doubleValue() > max) {
				throw new ParseException("out of range: " + trimmed, 0);
			}
			return template.createClone(number.movePointRight(template.getDecimals()).setScale(0, RoundingMode.HALF_UP).longValueExact());
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			return value == null ? "" : value.toString();
		}
	}

	/** @return the number typed as text, as the user means it (a percentage field overrides this) */
	BigDecimal parse(String text) throws ParseException {
		return parseNumber(text);
	}

	static BigDecimal parseNumber(String text) throws ParseException {
		NumberFormat format = NumberFormat.getNumberInstance();
		if (format instanceof DecimalFormat) {
			((DecimalFormat) format).setParseBigDecimal(true);
		}
		ParsePosition position = new ParsePosition(0);
		Number parsed = format.parse(text, position);
		if (parsed == null || position.getIndex() != text.length()) {
			throw new ParseException("not a number: " + text, position.getErrorIndex());
		}
		return parsed instanceof BigDecimal ? (BigDecimal) parsed : new BigDecimal(parsed.toString());
	}

	/** Shows {@code value}; a {@link FormattedNumber} also sets the decimals of what the user types. */
	@Override
	public void setValue(Object value) {
		if (value instanceof FormattedNumber && template != null
				&& template.getClass().isInstance(value)) {
			template = (FormattedNumber) value;
		}
		super.setValue(value);
	}

	/** Binds the field to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}

	/** @return the number shown */
	public FormattedNumber getFormattedNumber() {
		Object value = getValue();
		return value instanceof FormattedNumber ? (FormattedNumber) value : template.createClone(0L);
	}

	public void setMaxValue(int max) {
		this.max = max;
		updateTooltip();
	}

	public void setMinValue(int min) {
		this.min = min;
		updateTooltip();
	}

	/** Whether the tooltip tells the allowed range. */
	public void setShowStandardTooltip(boolean show) {
		this.showStandardTooltip = show;
		updateTooltip();
	}

	private void updateTooltip() {
		boolean bounded = min > -Double.MAX_VALUE && max < Double.MAX_VALUE && !Double.isInfinite(min) && !Double.isInfinite(max);
		setToolTipText(showStandardTooltip && bounded ? rangeText(min) + " \u2026 " + rangeText(max) : null);
	}

	private String rangeText(double bound) {
		return NumberFormat.getNumberInstance().format(bound);
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		setEditable(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
