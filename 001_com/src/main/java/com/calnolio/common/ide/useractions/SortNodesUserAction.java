/*
 * Lets the user reorder those children of a node that match a location. The children are shown in
 * a sorting dialog, and the order the user confirms becomes a SortNodesAction, which the base
 * class runs. Cancelling the dialog produces no action.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.SortNodesAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.dialogs.SortingDialogCreator;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.ui_x.dialog.result.ResultMap;

public class SortNodesUserAction extends IDEActionUserAction {

    private final AbstractIDENode node;
    private final NodeLocation location;

    public SortNodesUserAction(IDEContext context, AbstractIDENode node, NodeLocation location) {
        super(context, UIText.DE("Reihenfolge festlegen"), Symbol.SORT_16);
        this.location = location;
        this.node = node;
        setAccelerator(LNKeyStroke.SORT);
        // Sorting needs at least two matching children, so with zero or one child the action
        // starts disabled.
        setEnabled(node.getMatchingChildList(location).size() > 1);
    }

    @Override
    protected IDEAction createIDEAction() {
        List<AbstractIDENode> childNodes = node.getMatchingChildList(location);
        // The matching children are copied one by one into a fresh list of the same size, and the
        // dialog receives that list.
        List<AbstractIDENode> childList = new ArrayList<AbstractIDENode>(childNodes.size());
        for (AbstractIDENode child : childNodes) {
            childList.add(child);
        }

        ResultMap result = new SortingDialogCreator.Builder()
                .setUiContext(getUIContext())
                .setAlwaysAlphabeticallySortingAvailable(false)
                .setFormatter(getCellContentFormatter(getUIContext()))
                .setTitle(getName())
                .setElements(childList)
                .show();

        // The new order is read from the result under the key "sortedChildren". A cancelled dialog
        // yields null, which IDEActionUserAction.execute treats as nothing to do.
        return result.wasDialogCanceled() ? null : new SortNodesAction(node, location, (List) result.get("sortedChildren"));
    }

    /**
     * Hook for subclasses. The default null passes no formatter to the dialog.
     */
    protected LNCellContentFormatter getCellContentFormatter(IDEContext context) {
        return null;
    }

}
