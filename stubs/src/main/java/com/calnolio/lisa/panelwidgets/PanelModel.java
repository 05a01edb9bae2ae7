package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.beans.PropertyChangeFacade;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelModel}.
 * <p>
 * The values a panel shows, by key. Setting a value or {@link #firePropertyChange(String)} tells the listeners registered
 * at {@link #getPropertyChangeFacade()} for that key, so the panel fields bound to the key show the new value.
 */
public interface PanelModel {

	/** @return the value stored for {@code key}, or null, typed as the caller expects it */
	<T> T get(String key);

	/** Stores {@code value} for {@code key} and tells the listeners of that key. */
	void set(String key, Object value);

	/** Tells the listeners of {@code key} that its value may have changed, so they read it again. */
	void firePropertyChange(String key);

	/** @return where listeners for the values register */
	PropertyChangeFacade getPropertyChangeFacade();

	/** @return the value of {@code key}, typed as the caller expects it */
	default <T> T getValue(String key) {
		return get(key);
	}
}
