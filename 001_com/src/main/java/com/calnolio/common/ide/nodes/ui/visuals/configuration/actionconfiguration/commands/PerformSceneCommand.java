/*
 * Shows a configured scene in a stage. On each execution it resolves the scene node through the
 * panel's node resolver. It then works out which dashboard stage holds the triggering visual and
 * passes both, with the configured stage delegate, history type and clear-history flag, to
 * PerformSceneOperation. A scene that cannot be resolved throws, after the BEFORE task has already
 * run.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.PerformSceneActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.PerformSceneOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.PerformSceneOperationContext;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;

import ln.ui_visual.action.ActionContext;
import ln.ui_visual.theater.Scene;
import ln.ui_visual.theater.Stage;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Opens a specific scene in a stage.
 * <p>
 */
public class PerformSceneCommand extends AbstractActionEventHandler {
    private final PerformSceneActionConfiguration sceneConfiguration;

    public PerformSceneCommand(DashboardContext dashboardContext, PerformSceneActionConfiguration sceneConfiguration) {
        super(dashboardContext, sceneConfiguration);
        this.sceneConfiguration = sceneConfiguration;
    }

    @Override
    protected void doExecute(ActionContext context) {
        // This requires the target panel's configuration to be a BasicDashboardPanelConfig;
        // otherwise the cast fails.
        NodeResolver resolver = ((BasicDashboardPanelConfig) getDashboardContext().getDashboardTargetPanel().getDashboardPanelConfig()).getNodeResolver();
        SceneNode scene = sceneConfiguration.getScene().getNode(resolver);
        if (scene != null) {
            // The source stage stays null when the triggering visual is not inside a scene with a
            // stage, and it is passed on as null.
            DashboardStage sourceStage = null;
            Scene sourceScene = context.getSourceVisual().propParentScene().get();
            if (sourceScene != null) {
                Stage stage = sourceScene.getStage();
                if (stage != null) {
                    // This is the same identifier-to-key conversion HistoryCommand uses, so the
                    // lookup matches stages registered by node UUID.
                    DashboardDataKey key = DashboardDataKey.toDashboardDataKey(stage.getIdentifier());
                    sourceStage = getDashboardContext().getDashboardStageHandler().getStage(key.getNodeUUID());
                }
            }

            PerformSceneOperation.execute(new PerformSceneOperationContext(getDashboardContext(), scene,
                    sceneConfiguration.getStageDelegate(), sourceStage, sceneConfiguration.getHistoryType(),
                    sceneConfiguration.getClearHistoryFlag().booleanValue()));
        } else {
            // Because doExecute is called only after the BEFORE task succeeds, this exception
            // comes after that task has run; the AFTER task is skipped.
            throw new IllegalStateException("scene must not be null");
        }
    }
}
