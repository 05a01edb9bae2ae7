package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.util.FormattedNumber;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelFormattedNumberField}.
 * <p>
 * A field for a decimal number ({@link FormattedNumber}) within a range, bound to a key of a {@link PanelModel}.
 */
public class PanelFormattedNumberField extends AbstractPanelNumberField {

	private static final long serialVersionUID = 1L;

	/** Preferred width in pixels of a field for large numbers. */
	public static final int WIDTH_LARGE_NUMBER_FIELD = 150;

	/** @param width preferred width in pixels */
	public PanelFormattedNumberField(int width, double min, double max) {
		this(width, new FormattedNumber(0L, 0, false), min, max);
	}

	/** @param template gives the decimals (and whether zero is shown) */
	public PanelFormattedNumberField(FormattedNumber template, double min, double max) {
		this(0, template, min, max);
	}

	public PanelFormattedNumberField(int width, FormattedNumber template, double min, double max) {
		super(width, template, min, max);
	}
}
