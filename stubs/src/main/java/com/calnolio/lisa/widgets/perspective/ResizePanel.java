package com.calnolio.lisa.widgets.perspective;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.ResizePanel}. */
public class ResizePanel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.ResizePanel.DragLocation}. */
	public enum DragLocation {
		;
	}
}
