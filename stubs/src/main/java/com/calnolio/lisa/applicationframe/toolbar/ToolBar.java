package com.calnolio.lisa.applicationframe.toolbar;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.toolbar.ToolBar}. */
public class ToolBar {

	/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.toolbar.ToolBar.Listener}. */
	public interface Listener {
	}
}
