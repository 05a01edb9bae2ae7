package com.calnolio.common.ide.dashboard;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * Intercepts value changes of dashboard variables in order to execute depending value change tasks.
 */
public interface ValueChangeHandler {
    /**
     * Executes the value change tasks for the given variable key.
     * @param key the key for which tasks are executed
     */
    void executeValueChangeTasks(@NotNull DashboardDataKey key);

    /**
     * Pauses execution of tasks.
     */
    void pauseExecution();

    /**
     * Resumes execution of tasks.
     */
    void resumeExecution();
}
