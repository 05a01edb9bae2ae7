package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeSupport;

import com.calnolio.lisa.beans.PropertyChangeFacade;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelModelSupport}.
 * <p>
 * Keeps the listeners of a {@link PanelModel} and fires its change events; the model is the events' source.
 */
public class PanelModelSupport {

	private final PanelModel model;
	private final PropertyChangeSupport support;
	private final PropertyChangeFacade facade;

	public PanelModelSupport(PanelModel model) {
		this.model = model;
		this.support = new PropertyChangeSupport(model);
		this.facade = new PropertyChangeFacade(support);
	}

	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}

	/** Tells the listeners of {@code key} its current value; always delivered, so views read it again. */
	public void firePropertyChange(String key) {
		support.firePropertyChange(key, null, model.get(key));
	}

	/** Tells the listeners of {@code key} a change from {@code oldValue} to {@code newValue}. */
	public void firePropertyChange(String key, Object oldValue, Object newValue) {
		support.firePropertyChange(key, oldValue, newValue);
	}
}
