/*
 * Exposes the task parameter values of one TaskTiming as a list property on nodes whose
 * configuration is a TaskDataContainer. The timing fixed at construction chooses both the property
 * key and the parameter list that is read and refreshed.
 */
package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.TaskParameterValue;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;

import java.util.List;

/**
 * An {@link AbstractListPropertyChangeOperation} to handle nodes with a {@link TaskDataContainer}.
 */
public class TaskParameterListOperation
    extends AbstractListPropertyChangeOperation<NodeConfigurationHolder, TaskParameterValue>
{
    /**
     * Set once in the constructor and used by every key lookup, read and refresh.
     */
    private final TaskTiming timing;

    public TaskParameterListOperation(TaskTiming timing)
    {
        this.timing = timing;
    }

    @Override
    public String getPropertyName()
    {
        return timing.getParameterListPropertyKey();
    }

    @Override
    protected List<TaskParameterValue> getList(IDEContext context, NodeConfigurationHolder node)
    {
        return ((TaskDataContainer) node.getNodeConfiguration())
            .getTaskParamaterValueList(context, timing);
    }

    @Override
    protected void setList(IDEContext context, NodeConfigurationHolder node,
        List<TaskParameterValue> newValue)
    {
        // The inherited list update runs before taskParameterValueListChanged, so the container is
        // notified only after the new list has been applied for this timing.
        super.setList(context, node, newValue);
        // we have to refresh the task parameters
        ((TaskDataContainer) node.getNodeConfiguration()).taskParameterValueListChanged(timing);
    }
}
