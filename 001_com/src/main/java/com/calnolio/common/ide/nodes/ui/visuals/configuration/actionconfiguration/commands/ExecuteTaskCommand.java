/*
 * Runs the configuration's MAIN-timing task between the optional BEFORE and AFTER tasks handled by
 * the base class.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.ExecuteTaskActionConfiguration;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.IDETaskUtil;

import ln.ui_visual.action.ActionContext;

import calnolio.api.dashboard.context.DashboardContext;

/**
 * Executes the main task of the action configuration.
 * <p>
 */
public class ExecuteTaskCommand extends AbstractActionEventHandler {
    /**
     * Kept with its specific type so that the MAIN task and its parameters can be read.
     */
    private final ExecuteTaskActionConfiguration taskConfiguration;

    public ExecuteTaskCommand(ExecuteTaskActionConfiguration actionConfiguration, DashboardContext dashboardContext) {
        super(dashboardContext, actionConfiguration);
        this.taskConfiguration = actionConfiguration;
    }

    @Override
    protected void doExecute(ActionContext context) {
        // Unlike the BEFORE results, the results returned by the MAIN task are discarded and gate
        // nothing.
        IDETaskUtil.executeTask(taskConfiguration.getTask(TaskTiming.MAIN), getDashboardContext(),
                taskConfiguration.getParameterMap(TaskTiming.MAIN), true);
    }
}
