package com.calnolio.common.dom.script.java;

/**
 * This interface is used for ScriptElements, which need special Tab Panels.
 */
public interface DefaultScriptElementUITab {
	/**
	 * Called whenever the user trys to change the tab.
	 * Teh tab, which requests a change is the one, which implements DefaultScriptElementUITab.
	 *
	 * The implementation should commit any changes, the user has done on the current tab.
	 * If there are no changes, this function should do nothing in most cases
	 * (depends on the implementation for the specific ScriptElement).
	 */
	void commitChanges();

	/** Is called, if the implementation of this interface will be shown */
	void activate();

	/** Is called, if the implementation of this interface will not longer be shown */
	void deactivate();
}
