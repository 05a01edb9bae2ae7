package com.calnolio.lisa.applicationframe.navigation;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint}.
 * <p>
 * A place in the application the user can go back and forth to; it belongs to the history named by its history key.
 */
public abstract class InternalNavigationPoint {

	private final String historyKey;
	private final Data name;

	/**
	 * @param historyKey the history the point belongs to
	 * @param name what the point is called (shown in the history)
	 */
	protected InternalNavigationPoint(String historyKey, Data name) {
		this.historyKey = historyKey;
		this.name = name;
	}

	public String getHistoryKey() {
		return historyKey;
	}

	public Data getName() {
		return name;
	}

	/** @return the URL that leads to this point */
	public abstract InternalURL getInternalURL();

	/** Goes to this point, telling {@code observer} how it went. */
	protected abstract void navigate(UIContext uiContext, NavigationObserver observer);
}
