/*
 * Exposes the selected text type of a text node's layout configuration as property keyTextType.
 * Unlike the individual-text operation, the setter also passes the context on to the
 * configuration.
 */
package com.calnolio.common.ide.nodes.ui.changeoperations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.ui.elements.IDELayoutableNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextNodeLayoutConfiguration;

import calnolio.api.dashboard.configuration.TextType;

public class SelectedTextTypeOperation extends AbstractPropertyChangeOperation<IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?>, TextType> {

    @Override
    public String getPropertyName() {
        return "keyTextType";
    }

    @Override
    public TextType getValue(IDEContext ctx, IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?> layoutableNode) {
        return layoutableNode.getLayoutConfiguration().getSelectedTextType();
    }

    @Override
    protected boolean doSetValue(IDEContext ctx, IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?> layoutableNode, TextType oldValue, TextType newValue) {
        layoutableNode.getLayoutConfiguration().setSelectedTextType(ctx, newValue);
        // The setter runs whether or not the value differs; the result only reports whether equals
        // sees the old and new types as different.
        return !oldValue.equals(newValue);
    }
}
