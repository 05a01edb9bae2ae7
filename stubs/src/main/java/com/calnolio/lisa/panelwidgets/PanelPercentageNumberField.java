package com.calnolio.lisa.panelwidgets;

import java.math.BigDecimal;
import java.text.ParseException;

import com.calnolio.lisa.util.PercentageNumber;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelPercentageNumberField}.
 * <p>
 * A field for a percentage ({@link PercentageNumber}, a fraction shown as percent) within a range of fractions, bound
 * to a key of a {@link PanelModel}. The user types the percent, with or without "%".
 */
public class PanelPercentageNumberField extends AbstractPanelNumberField {

	private static final long serialVersionUID = 1L;

	/** @param width preferred width in pixels; {@code min} and {@code max} are fractions (1.0 is 100 %) */
	public PanelPercentageNumberField(int width, double min, double max) {
		super(width, new PercentageNumber(0L, 2, false, true), min, max);
	}

	/** @param template gives the decimals (and whether zero is shown) */
	public PanelPercentageNumberField(int width, PercentageNumber template, PanelModel model, String key) {
		super(width, template, -Double.MAX_VALUE, Double.MAX_VALUE);
		setModelAndKey(model, key);
	}

	/** The typed percent as fraction. */
	@Override
	BigDecimal parse(String text) throws ParseException {
		String number = text.endsWith("%") ? text.substring(0, text.length() - 1).trim() : text;
		return parseNumber(number).movePointLeft(2);
	}

	/** @return the percentage shown */
	public PercentageNumber getPercentageNumber() {
		return (PercentageNumber) getFormattedNumber();
	}
}
