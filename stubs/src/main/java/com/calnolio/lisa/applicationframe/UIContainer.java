package com.calnolio.lisa.applicationframe;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.applicationframe.section.SectionManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.UIContainer}.
 * <p>
 * The content of an application window: it shows the current section (unless it is shown elsewhere) and keeps the sections, the navigation history
 * and the window's view settings.
 */
public class UIContainer extends JPanel implements XComponent {

	private static final long serialVersionUID = 1L;

	private final AppFrameViewConfig appFrameViewConfig;
	private final NavigationManager navigationManager = new NavigationManager();
	private final SectionManager sectionManager = new SectionManager();
	private transient UIContext uiContext;

	public UIContainer(AppFrameViewConfig appFrameViewConfig) {
		super(new BorderLayout());
		this.appFrameViewConfig = appFrameViewConfig;
		sectionManager.addListener(section -> {
			removeAll();
			// a section shown elsewhere (in a dialog of the host) stays there
			if (section != null && section.getParent() == null) {
				add(section, BorderLayout.CENTER);
			}
			revalidate();
			repaint();
		});
	}

	/** Shown in a window: this becomes the application's current UI container, so contexts find their owner window. */
	@Override
	public void addNotify() {
		super.addNotify();
		if (UIController.isInstalled()) {
			UIController.getInstance().setCurrentUIContainer(this);
		}
	}

	/** @return the context of the UI shown in this container */
	public UIContext getUIContext() {
		return uiContext;
	}

	/** Sets the context of the UI shown in this container (made after the container, as it refers to it). */
	public void setUIContext(UIContext uiContext) {
		this.uiContext = uiContext;
	}

	/** @return the view settings of the application window */
	public AppFrameViewConfig getAppFrameViewConfig() {
		return appFrameViewConfig;
	}

	/** @return the navigation history of the container */
	public NavigationManager getNavigationManager() {
		return navigationManager;
	}

	/** @return the sections shown in the container */
	public SectionManager getSectionManager() {
		return sectionManager;
	}
}
