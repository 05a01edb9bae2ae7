/*
 * Runtime counterpart of a history navigation node: when executed it resolves the stage configured
 * on the node and moves that stage's history in the node's direction. The node is kept by
 * reference, so the stage and direction are read at execution time rather than when the task is
 * built.
 */
package com.calnolio.common.ide.nodes.tasks.navigation;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.DashboardTask;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class HistoryNavigationTask extends DashboardTask {
    private final HistoryNavigationTaskNode node;

    public HistoryNavigationTask(ProcessLogger processLogger, HistoryNavigationTaskNode node) {
        super(processLogger, node.getNodeName().stringValue());
        this.node = node;
    }

    @Override
    protected void doExecute(IDEExecutionContext ideExecutionContext, @NotNull DashboardContext dashboardContext) {
        DashboardDataKey dataKey = this.node.getNodeConfiguration().getSpecificStage().createDashboardDataKey();
        // The stage is looked up through the node UUID carried by the data key of the configured
        // specific stage.
        DashboardStage stage = dashboardContext.getDashboardStageHandler().getStage(dataKey.getNodeUUID());
        this.node.getDirection().navigate(stage, dashboardContext);
    }
}
