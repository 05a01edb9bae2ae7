/*
 * Passes each tree event to the registered listeners in registration order. Null listeners are
 * ignored, a listener added twice is notified twice, and removal drops only its first matching
 * entry.
 */
package com.calnolio.common.ide.editor.tree.core;

import java.util.ArrayList;
import java.util.List;

class TreeEventDispatcher {

	private final List<TreeEventListener> listeners;

	TreeEventDispatcher() {
		this.listeners = new ArrayList<>();
	}

	void dispatch(TreeEvent event) {
		listeners.forEach(listener -> listener.treeModified(event));
	}

	void addListener(TreeEventListener listener) {
		if (listener == null) {
			return;
		}
		listeners.add(listener);
	}

	void removeListener(TreeEventListener listener) {
		if (listener == null) {
			return;
		}
		listeners.remove(listener);
	}
}
