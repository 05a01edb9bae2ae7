package com.calnolio.lisa.locale;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ln.base_data.text.NameData;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.locale.AbstractNameSupport}: supplies a (changing) name and
 * tells its listeners when it changes. Subclasses say what the name is and when they listen to its source.
 */
public abstract class AbstractNameSupport {

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

	protected AbstractNameSupport() {
	}

	public abstract NameData getName();

	/** Starts following the name's source. */
	public abstract void activate();

	/** Stops following the name's source. */
	public abstract void deactivate();

	public void addNameChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeNameChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners that the name changed. */
	protected void fireNameChange() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(event);
		}
	}
}
