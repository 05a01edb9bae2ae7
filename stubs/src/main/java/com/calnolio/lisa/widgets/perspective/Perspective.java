package com.calnolio.lisa.widgets.perspective;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.Perspective}. */
public interface Perspective {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.Perspective.HidePerspectiveAction}. */
	public static class HidePerspectiveAction {
	}
}
