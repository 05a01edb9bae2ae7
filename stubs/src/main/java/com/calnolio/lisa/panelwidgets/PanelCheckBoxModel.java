package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JToggleButton;

import ln.base_data.other.Bool;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelCheckBoxModel}.
 * <p>
 * The button model of a check box bound to a key of a {@link PanelModel}: selected while the key holds the selected
 * value; switching it writes the selected or the unselected value. Without given values it writes {@link Bool} when
 * the key holds a {@link Bool}, otherwise {@link Boolean}.
 */
public class PanelCheckBoxModel extends JToggleButton.ToggleButtonModel {

	private static final long serialVersionUID = 1L;

	private transient PanelModel model;
	private String key;
	private final Object selectedValue;
	private final Object unselectedValue;
	private final transient PropertyChangeListener listener = e -> showModelValue();

	/** Bound to {@code key} of {@code model}, selected while it holds {@code selectedValue}. */
	public PanelCheckBoxModel(PanelModel model, String key, Object selectedValue, Object unselectedValue) {
		this.selectedValue = selectedValue;
		this.unselectedValue = unselectedValue;
		setModelAndKey(model, key);
	}

	/** Bound later; writes {@link Boolean} or {@link Bool} as the key holds. */
	PanelCheckBoxModel() {
		this.selectedValue = null;
		this.unselectedValue = null;
	}

	/** Binds to {@code key} of {@code model} (null unbinds). */
	public void setModelAndKey(PanelModel model, String key) {
		if (this.model != null) {
			this.model.getPropertyChangeFacade().removePropertyChangeListener(this.key, listener);
		}
		this.model = model;
		this.key = key;
		if (model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(key, listener);
			showModelValue();
		}
	}

	private void showModelValue() {
		super.setSelected(isSelectedValue(model.get(key)));
	}

	private boolean isSelectedValue(Object value) {
		if (selectedValue != null) {
			return Objects.equals(value, selectedValue);
		}
		return Boolean.TRUE.equals(value) || value instanceof Bool && ((Bool) value).isTrue();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (model != null && isSelectedValue(model.get(key)) != selected) {
			model.set(key, valueFor(selected));
		}
	}

	private Object valueFor(boolean selected) {
		if (selectedValue != null || unselectedValue != null) {
			return selected ? selectedValue : unselectedValue;
		}
		return model.get(key) instanceof Bool ? Bool.valueOf(selected) : Boolean.valueOf(selected);
	}
}
