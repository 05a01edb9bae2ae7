package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.util.NaturalFormattedNumber;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField}.
 * <p>
 * A field for a whole number ({@link NaturalFormattedNumber}) within a range (from 0 unless given), bound to a key of
 * a {@link PanelModel}.
 */
public class PanelNaturalFormattedNumberField extends AbstractPanelNumberField {

	private static final long serialVersionUID = 1L;

	public PanelNaturalFormattedNumberField() {
		this(0.0, Long.MAX_VALUE);
	}

	public PanelNaturalFormattedNumberField(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	public PanelNaturalFormattedNumberField(double min, double max) {
		this(0, new NaturalFormattedNumber(0L, false), min, max);
	}

	/** @param width preferred width in pixels */
	public PanelNaturalFormattedNumberField(int width, double min, double max) {
		this(width, new NaturalFormattedNumber(0L, false), min, max);
	}

	/** @param initial the number shown first (also: whether zero is shown) */
	public PanelNaturalFormattedNumberField(NaturalFormattedNumber initial, double min, double max) {
		this(0, initial, min, max);
	}

	public PanelNaturalFormattedNumberField(int width, NaturalFormattedNumber initial, double min, double max) {
		super(width, initial, min, max);
	}
}
