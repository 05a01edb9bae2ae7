package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.field.PercentageNumberField;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelPercentageNumberField}.
 * <p>
 * A {@link PercentageNumberField} bound to a key of a {@link PanelModel} holding a {@link PercentageNumber}.
 */
public class PanelPercentageNumberField extends PercentageNumberField {

	private static final long serialVersionUID = 1L;

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);

	/** {@code min} and {@code max} are fractions (1.0 is 100 %) */
	public PanelPercentageNumberField(FieldWidth width, double min, double max) {
		super(width, new PercentageNumber(0L, 2, false, true), min, max, false);
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
	}

	/** @param template the first value, which also gives the decimals */
	public PanelPercentageNumberField(FieldWidth width, PercentageNumber template, PanelModel model, String key) {
		super(width, template, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false);
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
		setModelAndKey(model, key);
	}

	/** Binds the field to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
