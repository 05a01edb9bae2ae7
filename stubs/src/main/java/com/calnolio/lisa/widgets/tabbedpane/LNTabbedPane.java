package com.calnolio.lisa.widgets.tabbedpane;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane}. */
public class LNTabbedPane extends javax.swing.JTabbedPane {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane.PopupMenuController}. */
	public interface PopupMenuController {
	}
}
