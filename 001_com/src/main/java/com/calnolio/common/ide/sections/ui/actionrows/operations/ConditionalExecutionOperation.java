/*
 * Reads and writes the flag that makes the main task conditional, which is stored on the delegate
 * of the task that runs before it. Both getValue and doSetValue reach that delegate through the
 * same cast chain, so the node's configuration must be an OptionalTaskDataContainer whose BEFORE
 * delegate is a TaskBeforeDataContainerDelegate.
 */
package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.TaskBeforeDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;

import ln.base_data.other.Bool;

/**
 * {@link AbstractPropertyChangeOperation} that toggles the conditional execution of the main task.
 */
public class ConditionalExecutionOperation
    extends AbstractPropertyChangeOperation<NodeConfigurationHolder, Bool>
{

    @Override
    public String getPropertyName()
    {
        return "keyConditionalExecution";
    }

    @Override
    public Bool getValue(IDEContext context, NodeConfigurationHolder node)
    {
        return getBeforeTaskDelegate(node).getConditionForMainTaskEnabled();
    }

    @Override
    protected boolean doSetValue(IDEContext context, NodeConfigurationHolder node, Bool oldValue,
        Bool newValue)
    {
        getBeforeTaskDelegate(node).setConditionForMainTaskEnabled(newValue);

        // The new value is written in either case, but a change is reported only when the old and
        // new values differ by equals.
        return !oldValue.equals(newValue);
    }

    private TaskBeforeDataContainerDelegate getBeforeTaskDelegate(NodeConfigurationHolder node)
    {
        return (TaskBeforeDataContainerDelegate) ((OptionalTaskDataContainer) node.getNodeConfiguration())
            .getOptionalTaskDelegate(TaskTiming.BEFORE);
    }

}
