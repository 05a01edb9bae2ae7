package com.calnolio.lisa.widgets.splitpane;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNMultiSplitPane}. */
public abstract class LNMultiSplitPane<T> extends javax.swing.JPanel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.splitpane.LNMultiSplitPane.Alignment}. */
	public enum Alignment {
		;
	}
}
