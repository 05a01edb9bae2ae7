/*
 * Sets a node's stage type on its StageDataContainer and, when the type moves away from SPECIFIC,
 * removes the specific stage that was selected. The new type is written directly first. Only a
 * real change then leads to clean-up, which goes through a PropertyChangeAction handed to the
 * action handler instead of a direct write.
 */
package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.StageDataContainer;

/**
 * {@link AbstractPropertyChangeOperation} that sets the stage type on the
 * {@link StageDataContainer} of the node.
 * 
 * It also clears the specific stage when switching away from the specific stage type.
 */
public class StageTypeOperation
    extends
        AbstractPropertyChangeOperation<NodeConfigurationHolder<StageDataContainer<?>>, SpecialActionTypes.StageType>
{

    @Override
    public String getPropertyName()
    {
        return "keyStageType";
    }

    @Override
    public SpecialActionTypes.StageType getValue(IDEContext context,
        NodeConfigurationHolder<StageDataContainer<?>> node)
    {
        return node.getNodeConfiguration().getStageType();
    }

    @Override
    protected boolean doSetValue(IDEContext context,
        NodeConfigurationHolder<StageDataContainer<?>> node, SpecialActionTypes.StageType oldType,
        SpecialActionTypes.StageType newType)
    {
        node.getNodeConfiguration().setStageType(newType);

        // Enum identity comparison: selecting the current type again writes it once more but
        // returns false with no clean-up.
        if (oldType != newType)
        {
            // the former specific selection is no longer needed
            if (oldType == SpecialActionTypes.StageType.SPECIFIC)
            {
                // Only the old type matters here. Moving from SPECIFIC to any other type clears
                // the stage, while moving from any other type to SPECIFIC clears nothing.
                clearSpecificStage(context, node);
            }

            return true;
        }
        return false;
    }

    private void clearSpecificStage(IDEContext context,
        NodeConfigurationHolder<StageDataContainer<?>> node)
    {
        // A null specific stage is already clear, so no action is queued; otherwise
        // keySpecificStage is set to null.
        if (node.getNodeConfiguration().getSpecificStage() != null)
        {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                new PropertyChangeAction(context, node, "keySpecificStage", null));
        }
    }

    private void resetHistoryType(IDEContext context, IDENode node)
    {
        context.getActionHandler().executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, node, "keyHistoryType",
                SpecialActionTypes.HistoryType.NONE));
    }

    private void setHistoryToAddScene(IDEContext context, IDENode node)
    {
        context.getActionHandler().executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, node, "keyHistoryType",
                SpecialActionTypes.HistoryType.ADD_SCENE));
    }
}
