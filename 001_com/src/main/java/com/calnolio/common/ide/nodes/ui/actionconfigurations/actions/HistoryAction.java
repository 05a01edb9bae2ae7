/*
 * Moves a dashboard stage back or forward through its scene history. The stage is either the one
 * currently holding the given component or a stage named by the configuration, and the
 * HistoryDirection value performs the move.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.HistoryBackActionConfiguration;

import java.awt.event.ActionEvent;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.context.DashboardContext;

public class HistoryAction extends ConfigurableDashboardAction<HistoryBackActionConfiguration> {
    /**
     * Component whose current stage is looked up when the configured stage type is CURRENT.
     */
    private final SwingDashboardComponent stageComponent;
    private final HistoryDirection direction;

    public HistoryAction(HistoryBackActionConfiguration actionConfiguration, DashboardContext dashboardContext, SwingDashboardComponent stageComponent, HistoryDirection direction) {
        super(actionConfiguration, dashboardContext);
        this.stageComponent = stageComponent;
        this.direction = direction;
    }

    @Override
    protected void performAction(ActionEvent e) {
        direction.navigate(resolveStage(), getDashboardContext());
    }

    /**
     * If the stage handler returns null, HistoryDirection skips the navigation and nothing
     * happens.
     */
    private DashboardStage resolveStage(){
         switch (getActionConfiguration().getStageType()){
            case CURRENT:
                return getDashboardContext().getDashboardStageHandler().getCurrentStage(stageComponent);
            case SPECIFIC:
                // For SPECIFIC, the stage is looked up by the node UUID of the data key built from
                // the configured stage reference.
                return getDashboardContext().getDashboardStageHandler().getStage(getActionConfiguration().getSpecificStage().createDashboardDataKey().getNodeUUID());
            default:
                throw new IllegalArgumentException("Unknown StageType: " + getActionConfiguration().getStageType());
        }
    }
}
