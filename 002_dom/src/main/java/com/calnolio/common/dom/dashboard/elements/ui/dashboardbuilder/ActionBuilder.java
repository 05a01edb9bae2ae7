/*
 * Builds the Swing action for a configured action element and decides when that action is usable.
 * getAction picks an action by the element's action type, wraps every type except task execution
 * in a TaskExecutingAction with the element's scene task configuration, and wraps the result in a
 * SecurityCheckedAction. The usable callback ties history-navigation actions to whether their
 * stage can move back or forward, and lets other actions ignore disabling unless they execute a
 * task.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionType;
import com.calnolio.common.dom.dashboard.sections.OpenURLAction;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.ShowTargetUserAction;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.lisa.widgets.Usable;

import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionBuilder extends AbstractActionBuilder<ActionElement> {
    public ActionBuilder(ActionElement node) {
        super(node);
    }

    /**
     * Factory method to get action from configured action element node.
     */
    public static AbstractAction getAction(ActionElement actionNode, DashboardUIContext uiContext) {
        // SecurityCheckedAction is always the outermost wrapper, around either the task action or
        // the TaskExecutingAction built by createAction.
        return new SecurityCheckedAction(createAction(actionNode, uiContext), actionNode, uiContext);
    }

    @Override
    protected Usable.Callback getUsableCallback(final UIComponent component, final DashboardUIContext context) {
        return new Usable.Callback() {
            @Override
            public boolean shouldSetUsable(Usable usable, boolean newUsable) {
                // For navigation actions with a context, the stage is the configured one for
                // SELECTED_STAGE and otherwise the one found from the usable, which must be an AWT
                // Component for the cast to hold.
                final StageActionType actionType = getNode().getSelectedActionType().getStageActionType();
                if (context != null && actionType == StageActionType.NAVIGATION) {
                    boolean isUsable = newUsable;
                    final StageActionConfiguration config = (StageActionConfiguration) getNode().getActionConfiguration();
                    final StageElement stageElement = config.getStageType() == StageActionConfiguration.StageType.SELECTED_STAGE ?
                            config.getStageElement() : PerformSceneUserAction.findStageElement((Component) usable);

                    if (getNode().getSelectedActionType() == ActionElement.ActionType.BACK_IN_HISTORY) {
                        isUsable = context.getDashboardNavigationHandler().canStageNavigateBackward(stageElement);
                    } else if (getNode().getSelectedActionType() == ActionElement.ActionType.NEXT_IN_HISTORY) {
                        isUsable = context.getDashboardNavigationHandler().canStageNavigateForward(stageElement);
                    }
                    // Combined with newUsable, so history availability can only disable the
                    // action: a back action with history but newUsable false stays unusable, and
                    // navigation types other than back and next simply keep newUsable.
                    return isUsable && newUsable;
                } else {
                    // Reached for non-navigation types or when the context is null: only
                    // EXECUTE_TASK follows newUsable and every other type stays usable, e.g. GO_TO
                    // returns true even when newUsable is false.
                    return getNode().getSelectedActionType() != ActionElement.ActionType.EXECUTE_TASK || newUsable;
                }
            }
        };
    }

    @Override
    protected Action initAction(DashboardUIContext context) {
        return getAction(getNode(), context);
    }

    private static AbstractAction createAction(ActionElement actionNode, DashboardUIContext uiContext) {
        ActionElement.ActionType selectedActionType = actionNode.getSelectedActionType();
        // Task execution returns early and is not wrapped in a TaskExecutingAction, so the switch
        // never sees EXECUTE_TASK.
        if (selectedActionType == ActionElement.ActionType.EXECUTE_TASK) return new ScriptExecuteTaskAction(
                actionNode.getTaskElement(), uiContext,
                actionNode.createExecutionContextEnhancer()
        );
        AbstractAction subAction;
        switch (selectedActionType) {
            case GO_TO:
                subAction = new ShowTargetUserAction(uiContext, actionNode.getTargetElement());
                break;
            case OPEN_URL:
                OpenURLAction.DataProviderValueHelper valueHelper = new OpenURLAction.DataProviderValueHelper(uiContext);
                subAction = new OpenURLAction(uiContext.getUIContext(), actionNode, valueHelper);
                break;
            case BACK_IN_HISTORY:
                // Both history actions cast the configuration to StageActionConfiguration, so
                // these types require that configuration.
                subAction = new StageNavigationAction(StageNavigationAction.Direction.BACKWARD, uiContext, (StageActionConfiguration) actionNode.getActionConfiguration());
                break;
            case NEXT_IN_HISTORY:
                subAction = new StageNavigationAction(StageNavigationAction.Direction.FORWARD, uiContext, (StageActionConfiguration) actionNode.getActionConfiguration());
                break;
            case PERFORM_SCENE:
                subAction = new PerformSceneUserAction(actionNode, uiContext);
                break;
            case SAVE_FILE:
                subAction = new SaveBinaryToFileAction(actionNode, uiContext);
                break;
            case LOAD_FILE:
                subAction = new LoadBinaryFromFileAction(actionNode, uiContext);
                break;
            case CHANGE_FILE:
                subAction = new ChangeBinaryAction(actionNode, uiContext);
                break;
            default:
                // Any action type without a case here fails as soon as its action is created.
                throw new IllegalArgumentException("snh: illegal ActionType: " + actionNode.getSelectedActionType());
        }

        // Every switch result runs with the element's scene task configuration through
        // TaskExecutingAction.
        return new TaskExecutingAction(subAction, actionNode.getSceneTaskConfiguration(), uiContext);
    }
}
