package com.calnolio.lisa.applicationframe;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.applicationframe.section.SectionManager;
import com.calnolio.lisa.ui.UIContext;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.UIContainer}.
 * <p>
 * The content of an application window: its sections, its navigation history and its view settings.
 */
public interface UIContainer extends XComponent {

	/** @return the context of the UI shown in this container */
	UIContext getUIContext();

	/** @return the view settings of the application window */
	AppFrameViewConfig getAppFrameViewConfig();

	/** @return the navigation history of the container */
	NavigationManager getNavigationManager();

	/** @return the sections shown in the container */
	SectionManager getSectionManager();
}
