package com.calnolio.lisa.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** Stands in for the framework type {@code com.calnolio.lisa.beans.PropertyChangeFacade}: lets listeners register with an object's property change support, and no more. */
public class PropertyChangeFacade {

	private final PropertyChangeSupport support;

	public PropertyChangeFacade(PropertyChangeSupport support) {
		this.support = support;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.removePropertyChangeListener(propertyName, listener);
	}
}
