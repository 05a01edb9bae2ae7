/*
 * Exposes the field node that a text node's layout configuration refers to as property
 * keyTextReference. Reading and writing both go through the context's node resolver, since the
 * configuration resolves and stores the field with it. On writing, the node itself is registered
 * as the listener.
 */
package com.calnolio.common.ide.nodes.ui.changeoperations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.elements.IDELayoutableNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import ln.base_util.Util;

public class TextReferenceOperation extends AbstractPropertyChangeOperation<IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?>, IDEFieldNode> {

    @Override
    public String getPropertyName() {
        return "keyTextReference";
    }

    @Override
    public IDEFieldNode getValue(IDEContext ctx, IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?> layoutableNode) {
        return layoutableNode.getLayoutConfiguration().getTextReference(ctx.getExternalAccessManager().getNodeResolver());
    }

    @Override
    protected boolean doSetValue(IDEContext ctx, IDELayoutableNode<? extends TextNodeLayoutConfiguration, ?, ?> layoutableNode, IDEFieldNode oldValue, IDEFieldNode newValue) {
        // The layoutable node is cast to IDENodeListener, so any node handed to this operation
        // must implement that interface; otherwise the cast throws ClassCastException.
        layoutableNode.getLayoutConfiguration().setTextReference(newValue, ctx.getExternalAccessManager().getNodeResolver(), (IDENodeListener) layoutableNode);
        // Reports a change only when Util.equals considers the old and new field nodes different.
        return !Util.equals(oldValue, newValue);
    }
}
