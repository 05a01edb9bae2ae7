package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.FormattedNumberField;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelFormattedNumberField}.
 * <p>
 * A {@link FormattedNumberField} bound to a key of a {@link PanelModel} holding a {@link FormattedNumber}.
 */
public class PanelFormattedNumberField extends FormattedNumberField {

	private static final long serialVersionUID = 1L;

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);

	/** A field for whole numbers between {@code min} and {@code max}, of the default width. */
	public PanelFormattedNumberField(double min, double max) {
		this((FieldWidth) null, min, max);
	}

	public PanelFormattedNumberField(FieldWidth width, double min, double max) {
		this(width, new FormattedNumber(0L, 0, false), min, max);
	}

	/** @param template the first value, which also gives the decimals */
	public PanelFormattedNumberField(FormattedNumber template, double min, double max) {
		this(null, template, min, max);
	}

	public PanelFormattedNumberField(FieldWidth width, FormattedNumber template, double min, double max) {
		super(template, min, max);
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
