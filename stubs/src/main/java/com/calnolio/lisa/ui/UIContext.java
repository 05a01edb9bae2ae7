package com.calnolio.lisa.ui;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;

import ln.ui_x.XWindow;

/** Stands in for the framework type {@code com.calnolio.lisa.ui.UIContext}: what a window hands to its panels (its window and UI container). */
public interface UIContext {

	/** The window dialogs opened in this context belong to. */
	XWindow getXWindow();

	/** The UI container (application frame part) of this context, or {@code null}. */
	UIContainer getUiContainer();

	/** The view configuration of the application frame. */
	AppFrameViewConfig getAppFrameViewConfig();

	/**
	 * Goes to the navigation point (a node, a help topic); through the UI container's navigation manager, which records
	 * it in its history.
	 */
	default void navigateTo(InternalNavigationPoint point) {
		UIContainer container = getUiContainer();
		NavigationManager manager = container != null ? container.getNavigationManager() : null;
		(manager != null ? manager : new NavigationManager()).navigateTo(this, point);
	}
}
