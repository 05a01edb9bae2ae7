package com.calnolio.lisa.ui;

import com.calnolio.lisa.application.viewconfig.UserViewConfig;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.editcontrol.Editable;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.useraction.AbstractUserAction;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.ui.UIController}: the application component that runs the
 * user interface. The application creates one; it is then reachable through {@link #getInstance()}.
 */
public abstract class UIController extends AbstractApplicationComponent {

	public static final ApplicationComponentID APPLICATION_COMPONENT_ID = ApplicationComponentID.createWithApplicationComponentClass(UIController.class);

	private static volatile UIController instance;

	/** Keeps the components in which the user is editing, so that they can be asked to finish before the UI stops. */
	public static final class EditControl {

		private final List<Editable> editingComponents = new CopyOnWriteArrayList<>();

		public void addEditingComponent(Editable editable) {
			if (!editingComponents.contains(editable)) {
				editingComponents.add(editable);
			}
		}

		public void removeEditingComponent(Editable editable) {
			editingComponents.remove(editable);
		}

		public List<Editable> getEditingComponents() {
			return Collections.unmodifiableList(editingComponents);
		}
	}

	private final UserViewConfig viewConfig;
	private final EditControl editControl = new EditControl();
	private UIContainer currentUIContainer;

	protected UIController(UserViewConfig viewConfig) {
		this.viewConfig = viewConfig;
		instance = this;
	}

	/** Whether the application has a UI controller. */
	public static boolean isInstalled() {
		return instance != null;
	}

	public static UIController getInstance() {
		UIController controller = instance;
		if (controller == null) {
			throw new IllegalStateException("No UIController is installed");
		}
		return controller;
	}

	public UserViewConfig getViewConfig() {
		return viewConfig;
	}

	/** The UI container (application frame) the user works in, or {@code null} before one is shown. */
	public UIContainer getCurrentUIContainer() {
		return currentUIContainer;
	}

	/** Called by the application frame when it becomes the current one. */
	public void setCurrentUIContainer(UIContainer uiContainer) {
		this.currentUIContainer = uiContainer;
	}

	public EditControl getEditControl() {
		return editControl;
	}

	/** The title of the application frame. */
	public abstract Data getApplicationFrameTitle();

	/**
	 * The user action that opens a hyperlink, for a toolbar or a link; {@code null} where the application offers none.
	 */
	public abstract AbstractUserAction createOpenHyperlinkUserAction(UIContext uiContext, String hyperlink, boolean inToolbar,
			NavigationObserver navigationObserver);

	/** The user action that opens a hyperlink, without navigation observer. */
	public AbstractUserAction createOpenHyperlinkUserAction(UIContext uiContext, String hyperlink, boolean inToolbar) {
		return createOpenHyperlinkUserAction(uiContext, hyperlink, inToolbar, null);
	}

	/** When the application stops: {@link #executeStop()} does the application's part. */
	@Override
	protected void executePrepareStop() {
		executeStop();
		if (instance == this) {
			instance = null;
		}
	}

	/** The application's work when the user interface stops (saving its state). */
	protected abstract void executeStop();
}
