/*
 * Moves a stage one step backward or forward in its navigation history through the dashboard
 * navigation handler. The target stage is either fixed at construction, for SELECTED_STAGE, or
 * found at run time from the enclosing StagePanel of the event source, using
 * PerformSceneUserAction's lookup.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionConfiguration;
import com.calnolio.common.dom.dashboard.widgets.DashboardNavigationHandler;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.text.Text;

/**
 * Action for navigation within a {@link com.calnolio.common.dom.dashboard.elements.ui.StageElement}'s history.
 */
class StageNavigationAction extends AbstractUserAction {

	private final DashboardUIContext context;
	private final StageElement stage;
	private final StageActionConfiguration.StageType stageType;
	/**
	 * Only BACKWARD gets special handling; every other value navigates forward.
	 */
	private final Direction direction;

	StageNavigationAction(Direction direction, DashboardUIContext context, StageActionConfiguration.StageType stageType, StageElement stageElement) {
		// Text.NIL is passed as the display data, so the action has no label of its own.
		super(context.getUIContext(), (Data) Text.NIL);
		this.direction = direction;
		this.context = context;
		this.stage = stageElement;
		this.stageType = stageType;
	}

	/**
	 * Navigation action taking {@link StageActionConfiguration the stage action configuration}.
	 */
	StageNavigationAction(Direction direction, DashboardUIContext context, StageActionConfiguration actionConfiguration) {
		this(direction, context, actionConfiguration.getStageType(), actionConfiguration.getStageElement());
	}

	protected void execute(ActionEvent e) {

		// For non-SELECTED_STAGE types, the stored stage is ignored and the source must be a
		// Component. The result is null when no enclosing StagePanel exists.
		StageElement stageElement = stageType == StageActionConfiguration.StageType.SELECTED_STAGE ? stage : PerformSceneUserAction.findStageElement((Component) e.getSource());
		DashboardNavigationHandler navigationHandler = context.getDashboardNavigationHandler();
		if (this.direction == Direction.BACKWARD) {
			navigationHandler.navigateStageBackward(stageElement);
		} else {
			navigationHandler.navigateStageForward(stageElement);
		}
	}

	enum Direction {
		BACKWARD, FORWARD
	}
}
