package com.calnolio.lisa.widgets.perspective;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.PerspectivePaneModel}. */
public class PerspectivePaneModel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.PerspectivePaneModel.Location}. */
	public enum Location {
		BOTTOM, CENTER, DIALOG, HIDDEN, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT;
	}
}
