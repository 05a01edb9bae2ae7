package com.calnolio.lisa.ui;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;

import ln.ui_x.XWindow;

/** Stands in for the framework type {@code com.calnolio.lisa.ui.DefaultUIContext}: a context over a window and a UI container. */
public abstract class DefaultUIContext implements UIContext {

	private final XWindow parent;
	private final UIContainer uiContainer;

	/**
	 * @param parent the window, if one is available
	 * @param uiContainer the UI container, if one is available
	 */
	protected DefaultUIContext(XWindow parent, UIContainer uiContainer) {
		this.parent = parent;
		this.uiContainer = uiContainer;
	}

	/** The given window, else that of the UI container, else that of the application's current UI container. */
	@Override
	public XWindow getXWindow() {
		if (parent != null) {
			return parent;
		}
		if (uiContainer != null) {
			return uiContainer.getXWindowOrNull();
		}
		if (UIController.isInstalled() && UIController.getInstance().getCurrentUIContainer() != null) {
			return UIController.getInstance().getCurrentUIContainer().getXWindowOrNull();
		}
		return null;
	}

	@Override
	public UIContainer getUiContainer() {
		return uiContainer;
	}

	@Override
	public AppFrameViewConfig getAppFrameViewConfig() {
		UIContainer container = uiContainer;
		if (container == null && UIController.isInstalled()) {
			container = UIController.getInstance().getCurrentUIContainer();
		}
		return container == null ? null : container.getAppFrameViewConfig();
	}
}
