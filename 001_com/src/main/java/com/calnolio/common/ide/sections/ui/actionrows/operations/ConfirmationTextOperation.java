/*
 * Stores the localized confirmation text directly on the node's ConfirmationDataContainer and
 * reads it back from there, without touching any other property. The configuration must be a
 * ConfirmationDataContainer, or the cast fails with a ClassCastException.
 */
package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;

import ln.base_data.i18n.UIText;

/**
 * {@link AbstractPropertyChangeOperation} that sets the confirmation text on the
 * {@link ConfirmationDataContainer} of the nodeConfiguration.
 */
public class ConfirmationTextOperation
    extends AbstractPropertyChangeOperation<NodeConfigurationHolder, UIText>
{

    @Override
    public String getPropertyName()
    {
        return "keyConfirmationText";
    }

    @Override
    public UIText getValue(IDEContext context, NodeConfigurationHolder node)
    {
        return ((ConfirmationDataContainer) node.getNodeConfiguration()).getConfirmationText();
    }

    @Override
    protected boolean doSetValue(IDEContext context, NodeConfigurationHolder node, UIText oldText,
        UIText newText)
    {
        ((ConfirmationDataContainer) node.getNodeConfiguration()).setConfirmationText(newText);
        // The text is written even when it is unchanged, but only a difference by equals is
        // reported, so setting the same text again returns false.
        return !oldText.equals(newText);
    }
}
