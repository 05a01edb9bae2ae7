/*
 * Adds an explicit activation flag to a node that can also be activated implicitly, and provides
 * the editor operation that edits this flag. A node counts as activated only when its flag is true
 * and the inherited implicit check also passes.
 */
package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;

import ln.base_data.other.Bool;
import ln.base_util.IteratorUtil;

public interface ActivatableIDENode extends ImplicitlyActivatableNode {

    String PROPERTY_ACTIVATED = "activated";

    void setActivationFlag(IDEContext context, Bool isActive);

    Bool getActivationFlag();

    static void registerPropertyChangeOperation() {
        IDENodeEditController.ensurePropertyChangeOperation(
                new ActivatableChangeOperation());
    }

    @Override
    default boolean isActivated() {
        return getActivationFlag().booleanValue() && ImplicitlyActivatableNode.super.isActivated();
    }

    final class ActivatableChangeOperation extends AbstractPropertyChangeOperation<ActivatableIDENode, Bool> {

        @Override
        public String getPropertyName() {
            return PROPERTY_ACTIVATED;
        }

        @Override
        public Bool getValue(IDEContext context, ActivatableIDENode node) {
            return node.getActivationFlag();
        }

        @Override
        protected boolean doSetValue(IDEContext context, ActivatableIDENode node, Bool oldActivated, Bool newActivated) {
            // The effective state is read before and after the flag is stored, and the XOR is true
            // only when that state flipped. For example, switching the flag from true to false
            // while the implicit check already fails changes nothing effective, so no tree
            // notification is sent, yet the method still returns true because the flag differs.
            final boolean wasActivated = node.isActivated();
            node.setActivationFlag(context, newActivated);
            final boolean activationStateChanged = wasActivated ^ node.isActivated();

            if (activationStateChanged) {
                // Activation state changed, notify the node and all implicitly activatable nodes of its tree
                new IteratorUtil.ClassFilterIterator<>(IDENode.getTreeIterator(node), ImplicitlyActivatableNode.class)
                        .forEachRemaining(childNode -> childNode.implicitActivationStateChanged(context));
            }

            return !oldActivated.equals(newActivated);
        }
    }

}
