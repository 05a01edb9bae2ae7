/*
 * Switches the dashboard to a configured scene, either in a new dialog or on a stage. When
 * performed, it first copies the configured pass values into the shared data provider, then picks
 * the target stage, then hands off to the dialog creator or the navigation handler. The stage is
 * either the one fixed in the configuration or the nearest enclosing StagePanel of the component
 * that fired the event. The static stage lookup is also used by StageNavigationAction.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.PerformSceneConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.ScenePassContainer;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.ScenePassValue;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionConfiguration;
import com.calnolio.common.dom.dashboard.widgets.DashboardNavigationHandler;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

class PerformSceneUserAction extends AbstractUserAction {

	private final DashboardUIContext context;
	private final PerformSceneConfiguration configuration;

	/**
	 * Walks up the AWT parent chain recursively until a StagePanel is found and returns its
	 * element. It returns null when the component is null or no ancestor is a StagePanel. Example:
	 * button → ScenePanel → StagePanel returns that StagePanel's element after two parent steps.
	 */
	public static
	@Nullable
	StageElement findStageElement(final Component component) {
		if (component instanceof StagePanel) {
			return ((StagePanel)component).getElement();
		}
		return component != null ? findStageElement(component.getParent()) : null;
	}

	PerformSceneUserAction(ActionElement actionElement, DashboardUIContext context) {
		// Text.NIL is passed as the display data, so this action carries no label of its own.
		super(context.getUIContext(), (Data) Text.NIL);
		this.context = context;
		// The cast requires a PerformSceneConfiguration; any other configuration type fails here,
		// at construction time.
		this.configuration = (PerformSceneConfiguration) actionElement.getActionConfiguration();
	}

	protected void execute(ActionEvent e) {

		final SceneElement selectedSceneElement = configuration.getSceneElement();
		final StageActionConfiguration.StageType stageType = configuration.getStageType();

		// Values are written before the scene is shown, so they are already in the data provider
		// when the dialog or stage switch happens.
		passScenePassValues();

		// For any type other than SELECTED_STAGE, the event source must be a Component, and the
		// result is null if it is not inside a StagePanel.
		final
		@Nullable
		StageElement stageElement = stageType == StageActionConfiguration.StageType.SELECTED_STAGE ? configuration.getStageElement() : findStageElement((Component) e.getSource());
		final DashboardNavigationHandler dashboardNavigationHandler = context.getDashboardNavigationHandler();

		// A new dialog ignores the resolved stage and the history settings.
		if (stageType == StageActionConfiguration.StageType.NEW_DIALOG) {
			SceneDialogCreator.showDialog(context, selectedSceneElement);
		} else {
			dashboardNavigationHandler.setCurrentScene(selectedSceneElement, stageElement, configuration.getHistoryType(), configuration.isClearHistory());
		}
	}

	private void passScenePassValues() {
		final ScenePassContainer scenePassContainer = configuration.getScenePassContainer();

		final DOMVariableDataProvider dataProvider = context.getDataProvider();

		// Each value is written under the element ID of its target DOM element; an empty list
		// writes nothing.
		for (ScenePassValue scenePassValue : scenePassContainer.getValuesList()) {
			scenePassValue.fillDataProviderValue(dataProvider, scenePassValue.getTargetDOMElement().getElementID());
		}
	}
}
