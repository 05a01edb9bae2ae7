package com.calnolio.lisa.widgets.splitpane;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNSplitPane}. */
public class LNSplitPane extends javax.swing.JSplitPane {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNSplitPane.InitialDividerLocation}. */
	public enum InitialDividerLocation {
		HALF;
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNSplitPane.Orientation}. */
	public enum Orientation {
		HORIZONTAL;
	}
}
