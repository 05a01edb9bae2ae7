package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.field.DayField;

import ln.base_data.time.point.Date;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelDayField}.
 * <p>
 * A {@link DayField} bound to a key of a {@link PanelModel} holding a {@link Date}.
 */
public class PanelDayField extends DayField {

	private static final long serialVersionUID = 1L;

	private final transient ModelKeyBinding binding = new ModelKeyBinding(this::setValue);

	public PanelDayField(PanelModel model, String key) {
		addPropertyChangeListener("value", e -> binding.write(e.getNewValue()));
		binding.bind(model, key);
	}
}
