package com.calnolio.lisa.widgets.perspective;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.AbstractPerspectivePaneModel}.
 * <p>
 * Keeps the listeners of a perspective pane model and tells them of changes.
 */
public abstract class AbstractPerspectivePaneModel implements PerspectivePaneModel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.AbstractPerspectivePaneModel.OperationType}. */
	public enum OperationType {
		/** A perspective was added. */
		ADDED,
		/** A perspective was removed. */
		REMOVED,
		/** A perspective moved to another location. */
		LOCATION_CHANGED
	}

	private final List<PerspectivePaneModelListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addPerspectivePaneModelListener(PerspectivePaneModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removePerspectivePaneModelListener(PerspectivePaneModelListener listener) {
		listeners.remove(listener);
	}

	protected void fireModelChanged(Perspective perspective, Location oldLocation, Location newLocation, OperationType opType) {
		for (PerspectivePaneModelListener listener : listeners) {
			listener.modelChanged(perspective, oldLocation, newLocation, opType);
		}
	}
}
