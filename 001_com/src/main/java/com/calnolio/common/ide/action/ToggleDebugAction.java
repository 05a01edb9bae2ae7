/*
 * Sets the debugEnabled property of several nodes to one value and gives each node back its own
 * earlier value on undo. The nodes are kept by dashboard key. Their previous states are recorded
 * on every execute just before being overwritten, so undo restores the values seen by the latest
 * run.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.interfaces.DebugDataCarryingIDENode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.other.Bool;

import calnolio.api.dashboard.data.DashboardDataKey;

public class ToggleDebugAction extends AbstractIDEAction {

    private final Map<DashboardDataKey, Bool> debugStates;
    private final Bool debugValue;

    public ToggleDebugAction(List<? extends IDENode> nodes, boolean debugEnabled) {
        // Bool.NIL is only a placeholder until execute records the real state. Collectors.toMap
        // throws IllegalStateException if two nodes produce equal keys.
        this.debugStates = nodes.stream().collect(Collectors.toMap(IDENode::createDashboardDataKey, node -> Bool.NIL));
        this.debugValue = Bool.valueOf(debugEnabled);
        setDebugString(String.format("SET DEBUG of '%s' to '%b'", nodes, debugEnabled));
    }

    @Override
    public void execute(IDEContext ideContext) {
        for(DashboardDataKey key : this.debugStates.keySet()) {
            // Every listed node has to be a DebugDataCarryingIDENode, otherwise the cast throws
            // ClassCastException.
            DebugDataCarryingIDENode node = (DebugDataCarryingIDENode) findIDENode(ideContext, key);
            assert node != null;
            // The old state is saved before the new value is written, so undo can restore it.
            this.debugStates.put(key, node.isDebugEnabled());
            IDENodeEditController.getPropertyChangeOperation("debugEnabled").setValue(ideContext, node, this.debugValue);
        }
    }

    @Override
    public void undo(IDEContext ideContext) {
        // Each node gets back the state recorded for it; an undo before any execute would write
        // the NIL placeholders.
        for(Map.Entry<DashboardDataKey, Bool> entry : this.debugStates.entrySet()) {
            IDENodeEditController.getPropertyChangeOperation("debugEnabled")
                .setValue(ideContext, findIDENode(ideContext, entry.getKey()), entry.getValue());
        }
    }

}
