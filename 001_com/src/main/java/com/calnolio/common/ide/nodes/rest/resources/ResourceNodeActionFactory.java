/*
 * Builds base-interface list edit actions that tell the owning resource node what changed through
 * baseInterfacesChanged. Each factory method returns an anonymous subclass of a generic
 * complex-list action. Its overridden step performs the edit by calling super, then finds the node
 * by its key and notifies it with ADDED, REMOVED or CHANGED. The order around super matters: the
 * add action reads the new row after inserting it, while the remove and replace actions capture
 * the old row's dashboard key before that row is gone.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ReplaceComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;

import java.util.List;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

public class ResourceNodeActionFactory {

    private ResourceNodeActionFactory() {
    }

    public static IDEAction createAddComplexListRowAction(IDENode parentNode, String propertyName, ComplexProperty<RQLInterfaceNode> list, int i) {
        return new AddComplexListRowAction<RQLInterfaceNode>(parentNode, propertyName, list, i) {
            @Override
            public void executeWithLockedNode(IDEContext ctx) {
                // Insertion runs first so the row at getIndex is the new reference; it is resolved
                // to its node and passed with SingleDimensionDashboardDataKey.EMPTY as the key.
                super.executeWithLockedNode(ctx);
                List<?> list = getList(ctx);
                NodeReferenceComplexProperty<RQLInterfaceNode> reference = (NodeReferenceComplexProperty<RQLInterfaceNode>) list.get(getIndex());
                AbstractIDENode resource = findIDENode(ctx, getNodeKey());
                // With assertions disabled, a missing node is not caught here and fails with a
                // NullPointerException on the call below.
                assert (resource != null);
                ((ResourceNode) resource).baseInterfacesChanged(ctx, ResourceNode.ActionType.ADDED, SingleDimensionDashboardDataKey.EMPTY,
                        reference.getNode(ctx.getExternalAccessManager().getNodeResolver()));
            }
        };
    }

    public static IDEAction createRemoveComplexListRowAction(IDENode parentNode, String propertyName, int index) {
        return new RemoveComplexListRowAction<RQLInterfaceNode>(parentNode, propertyName, index) {
            @Override
            public void executeWithLockedNode(IDEContext ctx) {
                // The row's dashboard key must be read before super removes it, because afterwards
                // that index holds a different row or none. The node is then notified with REMOVED
                // and a null interface.
                List<?> list = getList(ctx);
                NodeReferenceComplexProperty<RQLInterfaceNode> reference = (NodeReferenceComplexProperty<RQLInterfaceNode>) list.get(getIndex());
                DashboardDataKey dashboardDataKey = reference.createDashboardDataKey();
                super.executeWithLockedNode(ctx);
                AbstractIDENode resource = findIDENode(ctx, getNodeKey());
                assert (resource != null);
                ((ResourceNode) resource).baseInterfacesChanged(ctx, ResourceNode.ActionType.REMOVED, dashboardDataKey, null);
            }
        };
    }

    public static IDEAction createReplaceComplexListRowAction(IDENode parentNode, String propertyName, int index, NodeReferenceComplexProperty<RQLInterfaceNode> baseResource) {
        return new ReplaceComplexListRowAction(parentNode, propertyName, index, baseResource) {
            @Override
            public void execute(IDEContext ctx) {
                // The old key is captured before super swaps the row. The new reference is read
                // back from the same index afterwards, so CHANGED carries the old key together
                // with the newly resolved node.
                List<?> list = getList(ctx);
                NodeReferenceComplexProperty<RQLInterfaceNode> oldReference = (NodeReferenceComplexProperty<RQLInterfaceNode>) list.get(getIndex());
                DashboardDataKey dataKey = oldReference.createDashboardDataKey();
                super.execute(ctx);
                NodeReferenceComplexProperty<RQLInterfaceNode> newReference = (NodeReferenceComplexProperty<RQLInterfaceNode>) getList(ctx).get(getIndex());
                AbstractIDENode resource = findIDENode(ctx, getNodeKey());
                assert (resource != null);
                ((ResourceNode) resource).baseInterfacesChanged(ctx, ResourceNode.ActionType.CHANGED, dataKey,
                        newReference.getNode(ctx.getExternalAccessManager().getNodeResolver()));
            }
        };
    }
}
