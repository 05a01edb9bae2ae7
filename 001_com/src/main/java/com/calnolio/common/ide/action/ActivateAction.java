/*
 * Records the activation flag each node has just before execution, then sets every node to one new
 * flag through the "activated" property change operation; undo writes the recorded flags back.
 * Nodes are found again by their dashboard key on every execute and undo, so both work on nodes
 * resolved from the current root node rather than the objects passed in.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.other.Bool;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Activates or inactivates {@link ActivatableIDENode}s.
 */
public class ActivateAction extends AbstractIDEAction {
    private final Map<DashboardDataKey, Bool> previousValues;
    private final Bool newActivation;

    /**
     * Constructor.
     *
     * @param nodes nodes to be activated or inactivated
     * @param newActivation whether the nodes should be activated
     */
    public ActivateAction(List<? extends IDENode> nodes, boolean newActivation) {
        // Every key starts as Bool.NIL until execute records the real flag. Collectors.toMap
        // throws if two nodes give equal keys.
        this.previousValues = nodes.stream().collect(Collectors.toMap(IDENode::createDashboardDataKey, node -> Bool.NIL));
        this.newActivation = Bool.valueOf(newActivation);
        setDebugString(String.format("SET ACTIVATION of '%s' to '%b'", nodes, newActivation));
    }

    /** {@inheritDoc} */
    @Override
    public void execute(IDEContext ideContext) {
        for (DashboardDataKey key : previousValues.keySet()) {
            ActivatableIDENode node = findIDENode(ideContext, key);
            // Replacing the value of an existing key while iterating keySet is not a structural
            // change, so the loop is not interrupted.
            previousValues.put(key, node.getActivationFlag());
            IDENodeEditController.getPropertyChangeOperation("activated").setValue(ideContext, node, newActivation);
        }
    }

    /**
     * Undo operation for {@link com.calnolio.common.ide.action.ActivateAction}.
     */
    @Override
    public void undo(IDEContext ideContext) {
        // Restores in the map's iteration order, which may differ from the order of the original
        // node list.
        for (Map.Entry<DashboardDataKey, Bool> entry : previousValues.entrySet()) {
            IDENodeEditController.<Bool>getPropertyChangeOperation("activated")
                .setValue(ideContext, findIDENode(ideContext, entry.getKey()), entry.getValue());
        }
    }

}
