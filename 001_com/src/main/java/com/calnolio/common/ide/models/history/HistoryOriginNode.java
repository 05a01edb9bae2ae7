/*
 * A childless first child of the root history node, whose label is read from a supplier on each
 * toString call.
 */
package com.calnolio.common.ide.models.history;

import com.calnolio.common.ide.action.IDEAction.ActionHistoryNode;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

class HistoryOriginNode extends AbstractHistoryNode {

    private final ActionHistoryNode parent2;
    private final Supplier<String> labelSupplier;

    public HistoryOriginNode(ActionHistoryNode parent, Supplier<Integer> indexSupplier, Supplier<String> historyOriginDescription) {
        // Own index -1: the node is drawn bold with the bullet whenever the current-index supplier
        // yields -1.
        super(indexSupplier, -1);

        this.parent2 = parent;
        this.labelSupplier = historyOriginDescription;
    }

    @Override
    public ActionHistoryNode getParent()
    {
        return parent2;
    }


    @Override
    public List<ActionHistoryNode> getChildren()
    {
        return Collections.emptyList();
    }

    @Override
    public String toString()
    {
        return this.labelSupplier.get();
    }
}
