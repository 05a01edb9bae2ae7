package com.calnolio.lisa.applicationframe.navigation;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.navigation.NavigationObserver}.
 * <p>
 * Told how a navigation ended.
 */
public interface NavigationObserver {

	void navigationSucceeded();

	void navigationExceptionOccurred(NavigationException exception);
}
