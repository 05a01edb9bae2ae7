/*
 * Section model that reads and writes the properties of one fixed IDE node. get looks up the
 * property's change operation by key and asks it for the node's value. set turns a real change
 * into a PropertyChangeAction, executes it through the IDE action handler, and then fires a change
 * event. Change events are suppressed once the node is no longer alive.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultIDEDPSectionModel extends AbstractPanelModel implements IDEDPSectionModel
{
    @NotNull
    private final IDEContext ideContext;
    @NotNull
    private final AbstractIDENode node;


    public DefaultIDEDPSectionModel(@NotNull final IDEContext ideContext, @NotNull final AbstractIDENode node)
    {
        this.ideContext = ideContext;
        this.node = node;
    }


    @Override
    public void set(final String key, @Nullable final Object value)
    {
        // get throws for a key without a registered operation, so set on an unknown key fails
        // before the liveness and equality checks.
        final Object oldValue = get(key);
        final AbstractIDENode node = getCurrentNode();
        // Writes go through the action handler, so unchanged values and dead nodes create no
        // action and no change event.
        if(node.getLifeCycleState().isAlive() && !Util.equals(oldValue, value))
        {
            final PropertyChangeAction action = new PropertyChangeAction(ideContext, node, key, value);
            ideContext.getActionHandler().executeAction(ideContext, action);
            firePropertyChange(key);
        }
    }


    @Override
    public Object get(final String key)
    {
        final AbstractIDENode node = getCurrentNode();
        final PropertyChangeOperation operation = IDENodeEditController.getPropertyChangeOperation(key);

        if(operation == null)
        {
            // An unknown key is treated as an error rather than read as null, which also makes set
            // fail for it.
            throw new IllegalStateException("missing operation for property - " + key);
        }
        return operation.getValue(ideContext, node);
    }


    @Override
    public void firePropertyChange(final String key)
    {
        // The alive check here also covers events fired from outside set, so listeners never hear
        // about a node that is no longer alive.
        if(node.getLifeCycleState().isAlive())
        {
            super.firePropertyChange(key);
        }
    }


    @NotNull
    @Override
    public AbstractIDENode getCurrentNode()
    {
        return node;
    }
}
