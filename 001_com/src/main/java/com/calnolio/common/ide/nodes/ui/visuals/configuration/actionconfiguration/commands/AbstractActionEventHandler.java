/*
 * Base class for action commands that wrap their main work in optional tasks taken from the action
 * configuration. execute first runs the BEFORE task and checks its results against the configured
 * conditions. Only if those conditions hold does it call the subclass's doExecute, followed by the
 * AFTER task. A configuration that is not an OptionalTaskDataContainer, or does not support a
 * timing, skips that task, and the condition check then passes.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.IDEActionConfiguration;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.TaskBeforeDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.IDETaskUtil;

import java.util.Collections;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.ui_visual.action.ActionContext;
import ln.ui_visual.action.ActionEventHandler;

import calnolio.api.dashboard.context.DashboardContext;

/**
 * An implementation of {@link ActionEventHandler} that adds support for OptionalTaskDataContainers
 * and distinguishes between the three {@link TaskTiming}s
 * <p>
 */
public abstract class AbstractActionEventHandler implements ActionEventHandler {
    /**
     * Shared with subclasses only through getDashboardContext; it is also the context in which the
     * optional tasks run.
     */
    private final DashboardContext dashboardContext;
    /**
     * Typed only as IDEActionConfiguration; whether it carries optional tasks is tested with
     * instanceof on each call.
     */
    private final IDEActionConfiguration actionConfiguration;

    public AbstractActionEventHandler(DashboardContext dashboardContext, IDEActionConfiguration actionConfiguration) {
        this.dashboardContext = dashboardContext;
        this.actionConfiguration = actionConfiguration;
    }

    @Override
    public void execute(ActionContext actionContext) {
        // This is an empty map when there is no BEFORE task, which meetsBeforeCondition then
        // accepts.
        Map<Name, Data> taskResults = runTimedTask(TaskTiming.BEFORE);
        if (meetsBeforeCondition(taskResults)) {
            // When the condition fails, neither the main action nor the AFTER task runs. The AFTER
            // task's results are ignored.
            doExecute(actionContext);
            runTimedTask(TaskTiming.AFTER);
        }
    }

    /**
     * implement this method instead of {@link #execute(ActionContext)}
     *
     * @param context Parameter that stores information about current settings in the GUI at the moment when the command is executed.
     */
    protected abstract void doExecute(ActionContext context);

    protected final DashboardContext getDashboardContext() {
        return dashboardContext;
    }

    private Map<Name, Data> runTimedTask(TaskTiming timing) {
        if (actionConfiguration instanceof OptionalTaskDataContainer) {
            OptionalTaskDataContainer config = (OptionalTaskDataContainer) actionConfiguration;
            // Runs the task configured for this timing with its parameter map and returns the map
            // of results from IDETaskUtil.
            if (config.getSupportedTaskTimings().contains(timing)) {
                return IDETaskUtil.executeTask(config.getTask(timing), dashboardContext, config.getParameterMap(timing),
                        true);
            }
        }
        // An unsupported timing or a configuration without optional tasks gives an empty result
        // rather than null.
        return Collections.emptyMap();
    }

    private boolean meetsBeforeCondition(Map<Name, Data> beforeTaskResult) {
        if (actionConfiguration instanceof OptionalTaskDataContainer) {
            OptionalTaskDataContainer optionalTaskContainer = (OptionalTaskDataContainer) actionConfiguration;
            // first check if the configuration supports 'BEFORE' timing
            if (optionalTaskContainer.getSupportedTaskTimings().contains(TaskTiming.BEFORE)) {
                // get the 'before' delegate
                TaskBeforeDataContainerDelegate delegate = (TaskBeforeDataContainerDelegate) optionalTaskContainer
                        .getOptionalTaskDelegate(TaskTiming.BEFORE);
                // fail if task result does not match parameter conditions
                if (delegate.getConditionForMainTaskEnabled().booleanValue()) {
                    // Every condition entry must appear in the results with an equal value. For
                    // example, the condition {ok=true} fails against the result {ok=false} and
                    // against the empty result {}. An empty condition map passes.
                    for (Map.Entry<Name, Data> entry : delegate.getConditionParameterMap().entrySet()) {
                        if (!beforeTaskResult.containsKey(entry.getKey()) || !beforeTaskResult.get(entry.getKey()).equals(entry.getValue())) {
                            return false;
                        }
                    }
                }
            }
        }
        // A configuration without BEFORE support, or with the condition switched off, always lets
        // the main action run.
        return true;
    }
}
