package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeListener;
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
		this.facade = new SupportFacade(support);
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

	/** The facade over this support's listener list. */
	private static final class SupportFacade extends PropertyChangeFacade {

		private final PropertyChangeSupport support;

		SupportFacade(PropertyChangeSupport support) {
			this.support = support;
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			support.addPropertyChangeListener(listener);
		}

		public void addPropertyChangeListener(String key, PropertyChangeListener listener) {
			support.addPropertyChangeListener(key, listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			support.removePropertyChangeListener(listener);
		}

		public void removePropertyChangeListener(String key, PropertyChangeListener listener) {
			support.removePropertyChangeListener(key, listener);
		}
	}
}
