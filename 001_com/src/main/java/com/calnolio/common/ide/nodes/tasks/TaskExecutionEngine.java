/*
 * Engine contract beyond the dashboard task engine: run one Task, propagating script errors, or
 * run a Runnable exclusively.
 */
package com.calnolio.common.ide.nodes.tasks;

import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.context.DashboardTaskEngine;

public interface TaskExecutionEngine extends DashboardTaskEngine {
    void executeTask(final Task task) throws ScriptExecutionException;

    void executeExclusively(Runnable runnable);
}
