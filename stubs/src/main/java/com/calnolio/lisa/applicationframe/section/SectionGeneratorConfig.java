package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;

import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig}.
 * <p>
 * What a {@link SectionGenerator} gets to make a section: the owner window, the container and the view settings.
 */
public class SectionGeneratorConfig {

	private final XWindow owner;
	private final UIContainer uiContainer;
	private final AppFrameViewConfig viewConfig;

	public SectionGeneratorConfig(XWindow owner, UIContainer uiContainer, AppFrameViewConfig viewConfig) {
		this.owner = owner;
		this.uiContainer = uiContainer;
		this.viewConfig = viewConfig;
	}

	public XWindow getOwner() {
		return owner;
	}

	public UIContainer getUIContainer() {
		return uiContainer;
	}

	public AppFrameViewConfig getViewConfig() {
		return viewConfig;
	}
}
