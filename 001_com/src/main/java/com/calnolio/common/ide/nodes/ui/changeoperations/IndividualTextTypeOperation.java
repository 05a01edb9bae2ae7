/*
 * Exposes the individual text held by a text node's layout configuration as the editable property
 * keyIndividualText, reading it from and writing it to that configuration.
 */
package com.calnolio.common.ide.nodes.ui.changeoperations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.ui.elements.IDELayoutableNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextNodeLayoutConfiguration;

import ln.base_data.i18n.UIText;

public class IndividualTextTypeOperation extends AbstractPropertyChangeOperation<IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?>, UIText> {

    @Override
    public String getPropertyName() {
        return "keyIndividualText";
    }

    @Override
    public UIText getValue(IDEContext ctx, IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?> layoutableNode) {
        return layoutableNode.getLayoutConfiguration().getIndividualText();
    }

    @Override
    protected boolean doSetValue(IDEContext ctx, IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?> layoutableNode, UIText oldValue, UIText newValue) {
        layoutableNode.getLayoutConfiguration().setIndividualText(newValue);
        // The configuration is written even when nothing differs; the returned flag only tells
        // whether the new text differs from the old one, judged by equals.
        return !oldValue.equals(newValue);
    }
}
