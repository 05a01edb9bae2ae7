package com.calnolio.lisa.applicationframe.navigation;

import com.calnolio.lisa.applicationframe.UIContainer;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController}.
 * <p>
 * Moves a part of the application (a section) to navigation points, and says where it is.
 */
public abstract class AbstractNavigationController {

	private final UIContainer uiContainer;

	protected AbstractNavigationController(UIContainer uiContainer) {
		this.uiContainer = uiContainer;
	}

	public UIContainer getUIContainer() {
		return uiContainer;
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
