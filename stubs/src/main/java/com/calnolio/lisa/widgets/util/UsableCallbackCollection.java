package com.calnolio.lisa.widgets.util;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.widgets.Usable;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.util.UsableCallbackCollection}: several usability
 * callbacks acting as one. Each callback gets the answer of the one before; callbacks that are themselves
 * {@link Usable} follow {@link #setUsable(boolean)}.
 */
public class UsableCallbackCollection implements Usable.Callback {

	private final List<Usable.Callback> callbacks = new ArrayList<>();

	public UsableCallbackCollection() {
	}

	public void addCallback(Usable.Callback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(Usable.Callback callback) {
		callbacks.remove(callback);
	}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean shouldBeUsable) {
		boolean result = shouldBeUsable;
		for (Usable.Callback callback : new ArrayList<>(callbacks)) {
			result = callback.shouldSetUsable(usable, result);
		}
		return result;
	}

	/** Makes the callbacks that are usable components themselves usable or not. */
	public void setUsable(boolean usable) {
		for (Usable.Callback callback : new ArrayList<>(callbacks)) {
			if (callback instanceof Usable) {
				((Usable) callback).setUsable(usable);
			}
		}
	}
}
