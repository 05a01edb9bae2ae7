/*
 * Sets a node's history type and, whenever the type actually changes, also resets the
 * clear-history flag through a PropertyChangeAction passed to the action handler. The type is
 * written on the HistoryDataContainer before the comparison. An unchanged type is therefore still
 * written, but it triggers no follow-up action and returns false.
 */
package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.HistoryDataContainer;

import ln.base_data.other.Bool;

/**
 * {@link AbstractPropertyChangeOperation} that sets the history type on the
 * {@link HistoryDataContainer} instance of the node.
 * 
 * It also sets the clear history property depending on which type was selected.
 */
public class HistoryTypeOperation extends AbstractPropertyChangeOperation<NodeConfigurationHolder<HistoryDataContainer>, SpecialActionTypes.HistoryType>
{
    
    @Override
    public String getPropertyName()
    {
        return "keyHistoryType";
    }
        
    @Override
    public SpecialActionTypes.HistoryType getValue(IDEContext context, NodeConfigurationHolder<HistoryDataContainer> node)
    {
        return node.getNodeConfiguration().getHistoryType();
    }

    @Override
    protected boolean doSetValue(IDEContext context, NodeConfigurationHolder<HistoryDataContainer> node, SpecialActionTypes.HistoryType oldType, SpecialActionTypes.HistoryType newType)
    {
        node.getNodeConfiguration().setHistoryType(newType);
        
        // Enum identity comparison, so only a real change touches the clear-history flag.
        if (oldType != newType)
        {
            // clear history:
            if (newType == SpecialActionTypes.HistoryType.REPLACE_SCENE)
            {
                // REPLACE_SCENE sets the clear-history flag to an explicit FALSE.
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, node, "keyClearHistory", Bool.FALSE));
            }
            else
            {
                // Every other type, for example ADD_SCENE or NONE, resets the clear-history flag
                // to NIL.
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, node, "keyClearHistory", Bool.NIL));
            }
            
            return true;
        }
        return false;
    }
    
    
}
