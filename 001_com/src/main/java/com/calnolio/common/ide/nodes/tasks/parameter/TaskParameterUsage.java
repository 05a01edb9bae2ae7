package com.calnolio.common.ide.nodes.tasks.parameter;

/**
 * Enumerates the different possibilities of usage of task parameters in a task node.
 */
public enum TaskParameterUsage {
    /**
     * Parameters are not used in this task.
     */
    NONE,
    /**
     * This task only operates on input parameters to the task, not assigning any output values.
     */
    INPUT,
    /**
     * This task reads input parameter values and assigns output values.
     */
    INPUT_AND_OUTPUT
}
