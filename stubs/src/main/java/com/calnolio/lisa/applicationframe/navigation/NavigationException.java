package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.navigation.NavigationException}.
 * <p>
 * Why a navigation failed: the target was invalid, or moving there was aborted.
 */
public class NavigationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient InternalNavigationPoint navigationPoint;
	private final boolean aborted;

	private NavigationException(String message, InternalNavigationPoint navigationPoint, boolean aborted) {
		super(message);
		this.navigationPoint = navigationPoint;
		this.aborted = aborted;
	}

	/** @return the failure of a navigation to {@code navigationPoint} that was aborted (e.g. refused by a listener) */
	public static NavigationException aborted(InternalNavigationPoint navigationPoint) {
		return new NavigationException("navigation aborted", navigationPoint, true);
	}

	/** @return the failure of a navigation to an invalid target, {@code reason} saying why */
	public static NavigationException invalid(Data reason) {
		return new NavigationException(String.valueOf(reason), null, false);
	}

	/** @return the target of an aborted navigation, or null */
	public InternalNavigationPoint getNavigationPoint() {
		return navigationPoint;
	}

	public boolean isAborted() {
		return aborted;
	}
}
