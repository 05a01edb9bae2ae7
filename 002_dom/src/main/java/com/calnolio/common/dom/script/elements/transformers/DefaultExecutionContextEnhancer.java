package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.script.elements.ExecutionContextEnhancer;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.ExecutionLevel;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;

import java.util.Map;

import ln.base_data.Data;

/**
 * Default implementation of {@link ExecutionContextEnhancer}, which adds the task level indicated by taskElement as
 * current execution level to the given {@link ScriptExecutionContext} an sets a given {@link java.util.Map} of
 * parameters for the current level prior the execution and removes it after the execution.
 */
public class DefaultExecutionContextEnhancer implements ExecutionContextEnhancer {

    private final TaskableElement taskElement;
    private final Map<String, Data> parameters;

    public DefaultExecutionContextEnhancer(TaskableElement taskElement, Map<String, Data> parameters) {
        this.taskElement = taskElement;
        this.parameters = parameters;
    }

    @Override
    public void enhanceContext(ScriptExecutionContext context) {
        // The new level must be added first, because the parameters are set on whatever level is
        // current afterwards.
        context.addExecutionLevel(taskElement);
        ExecutionLevel executionLevel = context.getCurrentExecutionLevel();
        // Duplicate keys cannot occur in a map; an empty map just adds the level.
        for (Map.Entry<String, Data> entry : parameters.entrySet()) {
            executionLevel.setParameter(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void finishExecution(ScriptExecutionContext context) {
        context.finishExecutionLevel();
    }

    public TaskableElement getTask() {
        return taskElement;
    }
}
