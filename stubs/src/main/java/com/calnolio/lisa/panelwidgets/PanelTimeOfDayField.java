package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.field.TimeOfDayField;

import ln.base_data.time.point.TimeOfDay;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelTimeOfDayField}.
 * <p>
 * A {@link TimeOfDayField} bound to a key of a {@link PanelModel} holding a {@link TimeOfDay}.
 */
public class PanelTimeOfDayField extends TimeOfDayField {

	private static final long serialVersionUID = 1L;

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);

	/** @param withSeconds whether the seconds are shown */
	public PanelTimeOfDayField(boolean withSeconds) {
		super(withSeconds);
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
	}

	/** Binds the field to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
