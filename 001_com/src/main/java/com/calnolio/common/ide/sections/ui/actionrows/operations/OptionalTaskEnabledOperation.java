/*
 * Enables or disables the optional task of one TaskTiming on a node whose configuration is an
 * OptionalTaskDataContainer. The timing given at construction selects both the property key and
 * the task that is switched, so each timing needs its own instance.
 */
package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;

import ln.base_data.other.Bool;

/**
 * {@link AbstractPropertyChangeOperation} that handles disabling and enabling of the optional task
 * of the given {@link TaskTiming}.
 */
public class OptionalTaskEnabledOperation
    extends AbstractPropertyChangeOperation<NodeConfigurationHolder, Bool>
{
    private final TaskTiming timing;

    public OptionalTaskEnabledOperation(TaskTiming timing)
    {
        this.timing = timing;
    }

    @Override
    public String getPropertyName()
    {
        return timing.getEnabledPropertyKey();
    }

    @Override
    public Bool getValue(IDEContext context, NodeConfigurationHolder node)
    {
        return ((OptionalTaskDataContainer) node.getNodeConfiguration())
            .getOptionalTaskEnabled(timing);
    }

    @Override
    protected boolean doSetValue(IDEContext context, NodeConfigurationHolder node, Bool oldValue,
        Bool newValue)
    {
        ((OptionalTaskDataContainer) node.getNodeConfiguration()).setOptionalTaskEnabled(context,
            timing, newValue);

        // The change test compares booleanValue rather than using equals, so it depends only on
        // the primitive values. The container receives the new value and the context either way.
        return oldValue.booleanValue() != newValue.booleanValue();
    }

}
