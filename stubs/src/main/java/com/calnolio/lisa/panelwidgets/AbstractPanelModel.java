package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.beans.PropertyChangeFacade;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.AbstractPanelModel}.
 * <p>
 * Base of the panel models that read and write their values elsewhere (subclasses give {@link #get} and {@link #set});
 * it keeps the listeners and fires the change events.
 */
public abstract class AbstractPanelModel implements PanelModel {

	private final PanelModelSupport support = new PanelModelSupport(this);

	protected AbstractPanelModel() {
	}

	@Override
	public abstract <T> T get(String key);

	@Override
	public abstract void set(String key, Object value);

	@Override
	public void firePropertyChange(String key) {
		support.firePropertyChange(key);
	}

	@Override
	public PropertyChangeFacade getPropertyChangeFacade() {
		return support.getPropertyChangeFacade();
	}
}
