package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDENode;

public interface ConditionallyEditableNode extends IDENode {
    boolean isEditable();

    /**
     * A null node is never editable, and a node that does not implement this interface always is.
     */
    static boolean isEditable(IDENode node) {
        return node != null && (!(node instanceof ConditionallyEditableNode) || ((ConditionallyEditableNode) node).isEditable());
    }

    @Override
    default boolean isDeleteActionEnabled() {
        return isEditable();
    }
}
