/*
 * Maintains a stack of ExecutionLevel objects, each pointing to its enclosing level.
 * addExecutionLevel pushes a level built from a task's input and output parameter lists,
 * addTopLevelExecutionLevel pushes a parameterless marker level, and finishExecutionLevel pops
 * back to the enclosing level.
 */
package com.calnolio.common.ide.nodes.tasks.parameter;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

public class TaskParameterContext {

    private final NodeResolver nodeResolver;
    private ExecutionLevel currentLevel;

    public static TaskParameterContext createEmptyContext(NodeResolver nodeResolver) {
        TaskParameterContext context = new TaskParameterContext(nodeResolver);
        // The root level has no inputs, so its constructor never uses the null resolver.
        context.currentLevel = new ExecutionLevel(null, Collections.emptyList(), Collections.emptyList(), null);
        return context;
    }

    public TaskParameterContext(NodeResolver nodeResolver) {
        this.nodeResolver = nodeResolver;
    }

    public void addExecutionLevel(TaskConfigurationHolder task) {
        TaskParameterHandler parameterHandler = task.getTaskConfiguration(nodeResolver).getTaskParameterHandler();
        currentLevel = new ExecutionLevel(currentLevel, parameterHandler.getInputParameterList(),
                                          parameterHandler.getOutputParameterList(), nodeResolver);
    }

    public void addTopLevelExecutionLevel() {
        currentLevel = new TopLevelExecutionLevel(currentLevel, nodeResolver);
    }

    /**
     * True before any level exists or while the top of the stack is a marker level.
     */
    public boolean requiresNewExecutionLevel() {
        return currentLevel == null || currentLevel instanceof TopLevelExecutionLevel;
    }

    public ExecutionLevel getCurrentExecutionLevel() {
        return currentLevel;
    }

    public void finishExecutionLevel() {
        // Popping the root leaves currentLevel null; later calls then do nothing.
        if (currentLevel != null) {
            this.currentLevel = currentLevel.getPreviousLevel();
        }
    }

    /**
     * With no outputs, it stops upward value propagation from the levels nested inside it.
     */
    private static class TopLevelExecutionLevel extends ExecutionLevel {

        public TopLevelExecutionLevel(@Nullable ExecutionLevel previousLevel, NodeResolver nodeResolver) {
            super(previousLevel, Collections.emptyList(), Collections.emptyList(), nodeResolver);
        }
    }
}
