package com.calnolio.lisa.ui;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;

import ln.ui_x.XWindow;

/** Stands in for the framework type {@code com.calnolio.lisa.ui.UIContext}: what a window hands to its panels (its window and UI container). */
public interface UIContext {

	/** The window dialogs opened in this context belong to. */
	XWindow getXWindow();

	/** The UI container (application frame part) of this context, or {@code null}. */
	UIContainer getUiContainer();

	/** The view configuration of the application frame. */
	AppFrameViewConfig getAppFrameViewConfig();
}
