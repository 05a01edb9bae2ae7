package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField}.
 * <p>
 * A {@link NaturalFormattedNumberField} (whole numbers, from 0 unless given) bound to a key of a {@link PanelModel}.
 */
public class PanelNaturalFormattedNumberField extends NaturalFormattedNumberField {

	private static final long serialVersionUID = 1L;

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);

	public PanelNaturalFormattedNumberField() {
		this(0.0, Long.MAX_VALUE);
	}

	public PanelNaturalFormattedNumberField(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	public PanelNaturalFormattedNumberField(double min, double max) {
		this(null, new NaturalFormattedNumber(0L, false), min, max);
	}

	public PanelNaturalFormattedNumberField(FieldWidth width, double min, double max) {
		this(width, new NaturalFormattedNumber(0L, false), min, max);
	}

	/** @param initial the first value (also: whether zero is shown) */
	public PanelNaturalFormattedNumberField(NaturalFormattedNumber initial, double min, double max) {
		this(null, initial, min, max);
	}

	public PanelNaturalFormattedNumberField(FieldWidth width, NaturalFormattedNumber initial, double min, double max) {
		super(initial, min, max);
		if (width != null) {
			setPreferredWidth(width.getPixels());
		}
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
	}

	/** Binds the field to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
