package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.other.Bool;

/**
 * {@link AbstractPropertyChangeOperation} that toggles the confirmation on or off by changing the
 * confirmation type.
 */
public final class ConfirmationEnabledOperation
    extends AbstractPropertyChangeOperation<NodeConfigurationHolder, Bool>
{

    @Override
    public String getPropertyName()
    {
        return "keyConfirmation";
    }

    @Override
    public Bool getValue(IDEContext context, NodeConfigurationHolder node)
    {
        // The enabled flag is read from the container, while setting it works only through the
        // confirmation type.
        return ((ConfirmationDataContainer) node.getNodeConfiguration()).getConfirmationEnabled();
    }

    @Override
    protected boolean doSetValue(IDEContext context, NodeConfigurationHolder node, Bool oldEnabled,
        Bool enabled)
    {

        // Nothing happens when the flag is unchanged; only the boolean values are compared, not
        // the Bool instances.
        if (oldEnabled.booleanValue() != enabled.booleanValue())
        {
            // this can only be switched on or off:
            // by either setting the type to NONE or TEXT

            // we change the confirmation type
            if (enabled.booleanValue())
            {
                // show text confirmation
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, node, "keyConfirmationType",
                        SpecialActionTypes.ConfirmationType.TEXT));
            }
            else
            {
                // remove confirmation
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, node, "keyConfirmationType",
                        SpecialActionTypes.ConfirmationType.NONE));
            }

            // we also fire the property change for this property later, outside of the action handler
            LNSwingUtilities.invokeLater(() -> node.firePropertyChangeEvent(context,
                "keyConfirmation", oldEnabled, enabled));
        }

        // Always false, because the change is carried by the queued confirmation type action and
        // the later event, so no second event is wanted for this property here.
        return false;
    }
}
