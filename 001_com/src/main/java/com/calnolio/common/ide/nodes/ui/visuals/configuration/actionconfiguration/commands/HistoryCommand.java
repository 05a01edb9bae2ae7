/*
 * Moves a dashboard stage through its scene history in the direction fixed at construction. The
 * target is either the stage containing the triggering visual or a stage named in the
 * configuration. The stage is looked up through the dashboard stage handler by node UUID, the same
 * key under which VisualDashboardBuilder registers stages.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.HistoryBackActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.HistoryDirection;

import ln.ui_visual.action.ActionContext;
import ln.ui_visual.theater.Scene;
import ln.ui_visual.theater.Stage;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Opens the previous or the next scene in a stage depending on the history navigation.
 * <p>
 */
public class HistoryCommand extends AbstractActionEventHandler{

    /**
     * Set at construction, so the same configuration type can drive both backward and forward
     * navigation.
     */
    private final HistoryDirection direction;
    private final HistoryBackActionConfiguration historyConfiguration;

    public HistoryCommand(HistoryBackActionConfiguration historyConfiguration, DashboardContext dashboardContext,
            HistoryDirection direction) {
        super(dashboardContext, historyConfiguration);
        this.historyConfiguration = historyConfiguration;
        this.direction = direction;
    }

    @Override
    protected void doExecute(ActionContext context) {
        // The stage may be null when the source visual has no parent scene, or its scene has no
        // stage; it is passed on to navigate unchanged.
        DashboardStage stage = resolveTargetStage(context);

        direction.navigate(stage, getDashboardContext());
    }

    private DashboardStage resolveTargetStage(ActionContext context) {
        switch (historyConfiguration.getStageType()) {
        case CURRENT:
            Scene scene = context.getSourceVisual().propParentScene().get();
            if (scene == null) {
                return null;
            }
            Stage stage = scene.getStage();
            if (stage == null) {
                return null;
            }
            // The visual stage's identifier is turned back into a dashboard data key so that its
            // node UUID matches the key used for registration.
            DashboardDataKey key = DashboardDataKey.toDashboardDataKey(stage.getIdentifier());
            return getDashboardContext().getDashboardStageHandler().getStage(key.getNodeUUID());
        case SPECIFIC:
            return getDashboardContext().getDashboardStageHandler()
                    .getStage(historyConfiguration.getSpecificStage().createDashboardDataKey().getNodeUUID());
        default:
            // Only CURRENT and SPECIFIC are handled; any other stage type throws instead of
            // navigating.
            throw new IllegalArgumentException("Unknown StageType: " + historyConfiguration.getStageType());
        }
    }
}
