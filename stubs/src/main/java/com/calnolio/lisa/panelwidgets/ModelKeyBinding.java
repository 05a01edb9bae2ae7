package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Ties a component's value to a key of a {@link PanelModel}: the model's value is shown, the component's changes are
 * written to the model. (Implementation helper of the panel field stand-ins.)
 */
final class ModelKeyBinding {

	private final Consumer<Object> show;
	private final PropertyChangeListener listener = e -> show();
	private PanelModel model;
	private String key;
	private boolean showing;

	/** @param show shows a model value in the component */
	ModelKeyBinding(Consumer<Object> show) {
		this.show = show;
	}

	void bind(PanelModel model, String key) {
		if (this.model != null) {
			this.model.getPropertyChangeFacade().removePropertyChangeListener(this.key, listener);
		}
		this.model = model;
		this.key = key;
		if (model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(key, listener);
			show();
		}
	}

	boolean isBound() {
		return model != null;
	}

	Object get() {
		return model == null ? null : model.get(key);
	}

	/** Writes {@code value} (the user's change) to the model, unless it is being shown from there. */
	void write(Object value) {
		if (model != null && !showing && !Objects.equals(model.get(key), value)) {
			model.set(key, value);
		}
	}

	/** Shows the model's value in the component, if bound. */
	void show() {
		if (model == null) {
			return;
		}
		showing = true;
		try {
			show.accept(model.get(key));
		} finally {
			showing = false;
		}
	}
}
