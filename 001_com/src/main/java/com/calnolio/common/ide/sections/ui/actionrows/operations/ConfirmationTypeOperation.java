/*
 * Switches a node's confirmation between none, a text and a task, and clears whichever of the text
 * and the task the new type no longer uses. The type is written first. Only when it really changed
 * is each stale property reset, and that reset goes through its own PropertyChangeAction handed to
 * executeNowUndoAfterCurrentAction rather than a direct write on the container.
 */
package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;

import ln.base_data.i18n.UIText;

/**
 * {@link AbstractPropertyChangeOperation} that changes the confirmation type of the
 * {@link ConfirmationDataContainer} of the node.
 */
public final class ConfirmationTypeOperation
    extends
        AbstractPropertyChangeOperation<NodeConfigurationHolder<ConfirmationDataContainer<?>>, SpecialActionTypes.ConfirmationType>
{

    @Override
    public String getPropertyName()
    {
        return "keyConfirmationType";
    }

    @Override
    public SpecialActionTypes.ConfirmationType getValue(IDEContext context,
        NodeConfigurationHolder<ConfirmationDataContainer<?>> node)
    {
        return (node.getNodeConfiguration()).getConfirmationType();
    }

    @Override
    protected boolean doSetValue(IDEContext context,
        NodeConfigurationHolder<ConfirmationDataContainer<?>> node,
        SpecialActionTypes.ConfirmationType oldType, SpecialActionTypes.ConfirmationType newType)
    {

        (node.getNodeConfiguration()).setConfirmationType(newType);

        // Identity comparison is enough because the types are enum constants, and an unchanged
        // type returns false without clearing anything.
        if (oldType != newType)
        {
            // depending on the new type we clear some stuff:
            switch (newType)
            {
                // For example, going from TASK to NONE clears both the text and the task
                // reference, while going from TEXT to TASK clears only the text.
                case NONE:
                    // we remove all properties
                    clearConfirmationText(context, node);
                    clearConfirmationTask(context, node);
                    break;
                case TEXT:
                    // we remove a selected task
                    clearConfirmationTask(context, node);
                    break;
                case TASK:
                    // we remove the text
                    clearConfirmationText(context, node);
                    break;
                // Any other type leaves both properties in place but still reports the change.
                default:
                    break;
            }

            return true;
        }
        return false;
    }

    /**
     * Skips the action when the text is already NIL, so an already empty text queues nothing.
     */
    private void clearConfirmationText(IDEContext context,
        NodeConfigurationHolder<ConfirmationDataContainer<?>> node)
    {
        // clear confirmation text, if not already empty
        if (!node.getNodeConfiguration().getConfirmationText().isNIL())
        {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                new PropertyChangeAction(context, node, "keyConfirmationText", UIText.NIL));
        }
    }

    private void clearConfirmationTask(IDEContext context,
        NodeConfigurationHolder<ConfirmationDataContainer<?>> node)
    {
        // A null task reference counts as already cleared; otherwise keyConfirmationTask is set to
        // null through an action.
        if (node.getNodeConfiguration().getConfirmationTaskReference() != null)
        {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                new PropertyChangeAction(context, node, "keyConfirmationTask", null));
        }
    }
}
