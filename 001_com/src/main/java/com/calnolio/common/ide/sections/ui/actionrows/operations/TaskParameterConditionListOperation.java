/*
 * Exposes the condition parameter values of the BEFORE task delegate as an editable list property.
 * Reads go straight to the delegate's list. Writes first run the inherited list update and then
 * tell the delegate that its condition parameter list changed.
 */
package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.TaskBeforeDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskParameterValue;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;

import java.util.List;

/**
 * An {@link AbstractListPropertyChangeOperation} for the condition parameter values of the
 * {@link TaskBeforeDataContainerDelegate} of nodes with an {@link OptionalTaskDataContainer}.
 */
public class TaskParameterConditionListOperation
    extends AbstractListPropertyChangeOperation<NodeConfigurationHolder, TaskParameterValue>
{
    @Override
    public String getPropertyName()
    {
        return "keyConditionValueList";
    }

    @Override
    protected List<TaskParameterValue> getList(IDEContext context, NodeConfigurationHolder node)
    {
        return getBeforeTaskDelegate(node).getConditionParamaterValueList(context);
    }

    @Override
    protected void setList(IDEContext context, NodeConfigurationHolder node,
        List<TaskParameterValue> newValue)
    {
        // The inherited update runs first, so the delegate is told about the change only after the
        // new list has been applied.
        super.setList(context, node, newValue);

        // we have to refresh the condition parameters
        getBeforeTaskDelegate(node).conditionParameterValueListChanged();

    }

    /**
     * Same cast chain as the conditional execution operation: the configuration must be an
     * OptionalTaskDataContainer and its BEFORE delegate a TaskBeforeDataContainerDelegate, or a
     * ClassCastException is thrown.
     */
    private TaskBeforeDataContainerDelegate getBeforeTaskDelegate(NodeConfigurationHolder node)
    {
        return (TaskBeforeDataContainerDelegate) ((OptionalTaskDataContainer) node.getNodeConfiguration())
            .getOptionalTaskDelegate(TaskTiming.BEFORE);
    }
}
