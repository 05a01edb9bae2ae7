package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JToggleButton;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelRadioButtonModel}.
 * <p>
 * The button model of a radio button bound to a key of a {@link PanelModel}: selected while the key holds the button's
 * value; selecting it writes that value.
 */
public class PanelRadioButtonModel extends JToggleButton.ToggleButtonModel {

	private static final long serialVersionUID = 1L;

	private transient PanelModel model;
	private String key;
	private transient Object value;
	private final transient PropertyChangeListener listener = e -> showModelValue();

	/** Bound later by {@link #setModelAndKey(PanelModel, String, Object)}. */
	public PanelRadioButtonModel() {
	}

	public PanelRadioButtonModel(PanelModel model, String key, Object value) {
		setModelAndKey(model, key, value);
	}

	/** Binds to {@code key} of {@code model} (null unbinds); the button stands for {@code value}. */
	public void setModelAndKey(PanelModel model, String key, Object value) {
		if (this.model != null) {
			this.model.getPropertyChangeFacade().removePropertyChangeListener(this.key, listener);
		}
		this.model = model;
		this.key = key;
		this.value = value;
		if (model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(key, listener);
			showModelValue();
		}
	}

	private void showModelValue() {
		super.setSelected(Objects.equals(model.get(key), value));
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected && model != null && !Objects.equals(model.get(key), value)) {
			model.set(key, value);
		}
	}
}
