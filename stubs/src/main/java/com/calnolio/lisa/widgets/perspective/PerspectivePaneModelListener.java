package com.calnolio.lisa.widgets.perspective;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.PerspectivePaneModelListener}.
 * <p>
 * Told when a perspective is added to, removed from or moved within a {@link PerspectivePaneModel}.
 */
public interface PerspectivePaneModelListener {

	/**
	 * @param perspective the perspective concerned
	 * @param oldLocation where it was, null when it was added
	 * @param newLocation where it is now, null when it was removed
	 * @param opType what happened
	 */
	void modelChanged(Perspective perspective, PerspectivePaneModel.Location oldLocation,
			PerspectivePaneModel.Location newLocation, AbstractPerspectivePaneModel.OperationType opType);
}
