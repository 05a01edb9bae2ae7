/*
 * Undoable removal of IDE nodes with all their content and structure descendants. The constructor
 * flattens each subtree into the removals list, descendants before their ancestor, recording every
 * node's key, parent key and child index. execute makes three passes while validation is paused:
 * prepare locks nodes and marks them in progress, kill saves the properties of childless prepared
 * nodes and kills them, finish marks prepared nodes dead, unlocks them and notifies kill-aware
 * nodes that were not killed. undo walks the list backwards and rebuilds killed nodes from their
 * saved properties through one partial import handler. Nodes are looked up again by key in each
 * step.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.interfaces.KillAwareNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_util.IteratorUtil;

import calnolio.api.dashboard.data.DashboardDataKey;

public class DeleteNodesAction extends AbstractIDEAction {

    /**
     * Order matters: every node follows all its descendants and siblings appear last-first, and
     * undo depends on replaying this list backwards.
     */
    private final List<NodeRemoval> removals = new ArrayList<>();
    private final DashboardDataKey selectionKey;
    private final boolean selectAfter;


    public DeleteNodesAction(List<AbstractIDENode> nodes) {
        this(nodes, false);
    }

    public DeleteNodesAction(List<AbstractIDENode> nodes, boolean selectAfter) {
        assert nodes != null && nodes.size() > 0;
        this.setDebugString(String.format("DELETE '%s' on '%s'", nodes.get(0).getNodeName(), nodes.get(0).getParent().getNodeName()));
        // Reverses the caller's list in place, so input nodes are collected last-first; with input
        // [X, Y, Z] the removals begin with Z's subtree.
        Collections.reverse(nodes);
        nodes.forEach(this::collectForDeletion);

        this.selectAfter = selectAfter;
        // Taken from the already reversed list and kept only as a key, which execute resolves
        // again before any node is removed.
        this.selectionKey = selectAfter ? IDENodeHelper.getOlderSiblingOrParent(nodes).createDashboardDataKey() : null;
    }

    @Override
    public void execute(IDEContext context) {
        context.getNodeManager().pauseValidation();
        if(selectAfter) {
            AbstractIDENode node = findIDENode(context, selectionKey);
            assert node != null;
            context.getIDEPanel().propCurrentNode().set(node);
        }
        // The finally block resumes validation even when prepare or kill throws.
        try {
            // Every node is prepared before any is killed; a node that stays unprepared is skipped
            // by kill and by the unlock in finish.
            removals.forEach(removal -> removal.prepare(context));
            removals.forEach(removal -> removal.kill(context)); //killed = true (if applicable) for all
        } finally {
            context.getNodeManager().resumeValidation();
            // finish walks the entries in the same order as prepare, after validation has resumed.
            removals.forEach(removal -> removal.finish(context));
        }
        context.getActionHandler().dispatchOrPool(context.getModelManager().getProjectContentUpdater());
    }

    @Override
    public void undo(IDEContext context) {
        context.getNodeManager().pauseValidation();
        try(PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(),
                                                                           context.getExternalAccessManager().getNodeResolver())) {
            // Backward order restores ancestors before descendants and lower indices first.
            // Example: deleting X and Z from [X, Y, Z] records Z at 2, then X at 0; undo inserts X
            // at 0, giving [X, Y], then Z at 2, giving [X, Y, Z].
            new IteratorUtil.ReverseIterator<>(removals).forEachRemaining(removal -> removal.restore(context, importHandler));
        }finally {
            context.getNodeManager().resumeValidation();
        }
        // Validation is scheduled on a later Swing event for each restored node that is still
        // found by its key; keys that no longer resolve are skipped.
        LNSwingUtilities.invokeLater(() -> {
            removals.forEach(removal -> {
                AbstractIDENode restoredNode = findIDENode(context, removal.nodeKey);
                if(restoredNode != null) context.getNodeManager().scheduleValidation(restoredNode);
            });
        });

        context.getActionHandler().dispatchOrPool(context.getModelManager().getProjectContentUpdater());
    }


    /**
     * Post-order walk: for node A with content children C1, C2 and structure child S, the list
     * gains C2's subtree, C2, C1's subtree, C1, S's subtree, S, then A.
     */
    private void collectForDeletion(AbstractIDENode node) {
        //children are collected before their parent, in reverse order
        List<AbstractIDENode> contentChildren = node.getMatchingChildList(NodeLocation.CONTENT);
        for (int i = contentChildren.size() - 1; i >= 0; i--) {
            collectForDeletion(contentChildren.get(i));
        }

        List<AbstractIDENode> structureChildren = node.getMatchingChildList(NodeLocation.STRUCTURE);
        for (int i = structureChildren.size() - 1; i >= 0; i--) {
            collectForDeletion(structureChildren.get(i));
        }
        NodeRemoval removal = new NodeRemoval(node);
        removals.add(removal);
    }


    private class NodeRemoval {
        private final Map<String, Data> properties = new HashMap<>();
        private final DashboardDataKey nodeKey;
        private final DashboardDataKey parentKey;
        private final int index;
        private final Class<? extends AbstractIDENode> nodeClass;

        private boolean killed = false;
        private boolean prepared = true;
        private AbstractIDENode liveNode = null;


        private NodeRemoval(AbstractIDENode toRemove) {
            this.nodeKey = toRemove.createDashboardDataKey();
            this.parentKey = toRemove.getParent().createDashboardDataKey();
            this.nodeClass = toRemove.getClass();
            // Computed before anything is deleted, so the index counts all siblings of the same
            // NodeLocation; indexOf gives -1 if the node is not in that list.
            this.index = toRemove.getParent().getMatchingChildList(toRemove.getNodeLocation()).indexOf(toRemove);
        }

        private void prepare(IDEContext context) {
            AbstractIDENode livingNode = Objects.requireNonNull(findIDENode(context, nodeKey));
            this.liveNode = livingNode;
            // Nodes that are not KillAwareNode always go ahead; a kill-aware node may refuse via
            // prepareKill, and it is then neither locked nor marked.
            if (!(livingNode instanceof KillAwareNode) || ((KillAwareNode) livingNode).prepareKill(context)) {
                livingNode.obtainLock(context);
                livingNode.setLifeCycleState(IDENode.NodeLifeCycleState.KILLING_IN_PROGRESS);
                this.prepared = true;
            } else {
                this.prepared = false;
            }
        }

        private void finish(IDEContext context) {
            assert liveNode != null;
            if(prepared) {
                liveNode.setLifeCycleState(IDENode.NodeLifeCycleState.DEAD);
                liveNode.releaseLock();
            }
            // A kill-aware node whose kill did not happen, because it refused or still had
            // children, is notified through killAborted.
            if (liveNode instanceof KillAwareNode && !killed) {
                ((KillAwareNode)liveNode).killAborted(context);
            }
            this.liveNode = null;
        }

        private void kill(IDEContext context) {
            AbstractIDENode livingNode = Objects.requireNonNull(findIDENode(context, nodeKey));
            //only prepared nodes without remaining children are killed
            if (prepared && livingNode.getProjectChildren().isEmpty() && livingNode.getContentChildren().isEmpty()) {
                // Properties are copied before the node is killed, and restore rebuilds the node
                // from this copy.
                this.properties.putAll(livingNode.getProperties());
                context.getNodeManager().markNode(livingNode, NodeManager.NodeState.NONE);
                livingNode.kill(context);
                this.killed = true;
            }
        }

        private void restore(IDEContext context, final ImportHandler importHandler) {
            if (killed) {
                // Under the backward walk the parent was already restored, if it was deleted as
                // well, so the parent lookup below can resolve.
                AbstractIDENode deadNode = IDESerializationUtil.createNode(properties, importHandler);
                AbstractIDENode parent = Objects.requireNonNull(findIDENode(context, parentKey));
                parent.addChild(context, deadNode, index);
                if (deadNode instanceof KillAwareNode) {
                    importHandler.addFinalizer(() -> ((KillAwareNode) deadNode).killingUndone(context));
                }
                killed = false;
            } else {
                // A node that was not killed is still in the tree and only has its lifecycle state
                // set back to LIVE.
                AbstractIDENode existingNode = Objects.requireNonNull(findIDENode(context, nodeKey));
                existingNode.setLifeCycleState(IDENode.NodeLifeCycleState.LIVE);
            }
        }
    }

}
