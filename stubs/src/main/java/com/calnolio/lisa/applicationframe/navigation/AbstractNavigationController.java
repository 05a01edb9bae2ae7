package com.calnolio.lisa.applicationframe.navigation;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController}.
 * <p>
 * Moves a part of the application (a section) to navigation points, and says where it is.
 */
public abstract class AbstractNavigationController {

	private final XComponent component;

	/** @param component where the controller navigates (a UI container or a section) */
	protected AbstractNavigationController(XComponent component) {
		this.component = component;
	}

	/** @return where the controller navigates */
	public XComponent getComponent() {
		return component;
	}

	/** Goes to {@code navigationPoint}, telling {@code observer} how it went. */
	public abstract void navigateTo(InternalNavigationPoint navigationPoint, NavigationObserver observer);

	/** @return the point of what is shown now, or null */
	public abstract InternalNavigationPoint getCurrentNavigationPoint();

	/** @return the point that shows {@code navigationObject}, or null */
	public abstract InternalNavigationPoint getNavigationPoint(Object navigationObject);

	/** @return the name of the history this controller's points belong to */
	public abstract String getHistoryKey();
}
