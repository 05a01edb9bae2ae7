/*
 * Records the children of a node at a given location twice as UUID lists: in their current order
 * and in the requested sorted order. Execute sorts them into the requested order and undo into the
 * original order, finding the node again by key each time.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.nodes.AbstractIDENode;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.identifier.UUIDable;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;

public class SortNodesAction extends AbstractIDEAction {

    private final DashboardDataKey nodeKey;
    private final NodeLocation location;
    private final List<UUID> originalOrder;
    private final List<UUID> sortedOrder;

    public SortNodesAction(AbstractIDENode node, NodeLocation location, List<AbstractIDENode> sortedList) {
        super();
        this.location = location;
        setDebugString(String.format("SORT children of '%s'", node.getNodeName()));
        this.nodeKey = node.createDashboardDataKey();
        this.originalOrder = node.getMatchingChildList(location).stream().map(UUIDable::getUUID).collect(Collectors.toList());
        this.sortedOrder = sortedList.stream().map(UUIDable::getUUID).collect(Collectors.toList());
    }

    @Override
    public void execute(IDEContext ideContext) {
        applyOrder(ideContext, sortedOrder);
    }

    @Override
    public void undo(IDEContext ideContext) {
        applyOrder(ideContext, originalOrder);
    }

    private void applyOrder(IDEContext ideContext, List<UUID> order) {
        AbstractIDENode node = findIDENode(ideContext, this.nodeKey);
        assert node != null;
        // Each child is ranked by the index of its UUID in the given list. Example: with order [b,
        // a], a ranks 1 and b ranks 0, so b comes first. A child whose UUID is not in the list
        // gets indexOf -1 and sorts ahead of every listed child.
        node.sortChildren(ideContext, this.location, Comparator.comparing(UUIDable::getUUID, Comparator.comparing(order::indexOf)));
    }

}
