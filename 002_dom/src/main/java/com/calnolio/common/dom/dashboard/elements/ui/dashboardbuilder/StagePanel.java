/*
 * Swing container that shows one scene of a stage at a time. The constructor registers the stage
 * with the navigation handler, then shows the initial scene if there is one. Each scene change
 * closes the previous scene and builds a new ScenePanel through the scene's dashboard builder.
 * That panel becomes the only child, receives the back and forward buttons, and has its usability
 * refreshed. close only closes the current scene.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.widgets.UIContainer;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StagePanel extends AbstractNavigatableUIContainer<StageElement> {

	private ScenePanel currentScene;

	public StagePanel(DashboardUIContext dashboardUIContext, StageElement stageElement, UIComponentLayoutConfiguration layoutConfiguration) {
		// Convenience form for a stage that is not in a dialog and has no dialog context.
		this(dashboardUIContext, false, stageElement, layoutConfiguration, null);
	}

	public StagePanel(final DashboardUIContext dashboardUIContext, boolean isDialog, final StageElement stageElement, final UIComponentLayoutConfiguration layoutConfiguration,
			final @Nullable SceneDialogCreator.DashboardDialogContext dashboardDialogContext) {
		super(new InnerFormPanel(), dashboardUIContext, stageElement, new UIContainer.HorizontalLayouter(layoutConfiguration),
				layoutConfiguration, dashboardDialogContext);

		// Registration happens before the initial scene is set.
		registerToNavigationHandler(stageElement, isDialog);
		SceneElement initialScene = stageElement.getInitialScene();
		// With no initial scene, the panel stays empty and getCurrentSceneComponent returns null.
		if (initialScene != null) {
			setCurrentScene(initialScene);
		}
	}

	@Nullable
	public UIComponent getCurrentSceneComponent() {
		return currentScene;
	}

	@Override
	protected void setScene(SceneElement scene) {

		//close current scene which is replaced
		if (null != currentScene) {
			currentScene.close();
		}

		ScenePanel newScene = createScenePanel(scene);
		newScene.initialize();

		// The singleton list replaces all children with the new scene, keyed by the scene's
		// element ID.
		setChildrenUIComponents(getDashboardUIContext(), Collections.<UIComponent>singletonList(newScene), scene.getElementID());

		newScene.addButtons(getNavigateBackwardButton(), getNavigateForwardButton());

		currentScene = newScene;
		// currentScene is assigned before the context is activated.
		getDashboardUIContext().activate();

		// The new scene's usability follows the dashboard target's usable flag.
		LNSwingUtilities.updateUsability(newScene, newScene, getDashboardUIContext().getDashboardTarget().isUsable());
		LNSwingUtilities.validateAndRepaint(this);
	}



	@Override
	public void close() {

		if (currentScene != null) {
			currentScene.close();
		}
	}

	@NotNull
	private ScenePanel createScenePanel(SceneElement scene) {
		// The cast requires that the scene's dashboard builder produces a ScenePanel.
		return (ScenePanel) scene.getDashboardBuilder().createComponent(getDashboardUIContext(), scene.getLayoutConfiguration());
	}



}
