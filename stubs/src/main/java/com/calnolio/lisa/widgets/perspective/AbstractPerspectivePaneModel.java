package com.calnolio.lisa.widgets.perspective;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.AbstractPerspectivePaneModel}. */
public class AbstractPerspectivePaneModel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.AbstractPerspectivePaneModel.OperationType}. */
	public static class OperationType {
	}
}
