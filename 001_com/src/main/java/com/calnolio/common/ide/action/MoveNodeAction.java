/*
 * Records one node's move to a new parent as dashboard keys plus the child index it had in its old
 * parent, so the move can be redone and undone by finding the nodes again each time. Both execute
 * and undo pause validation and re-parent the node with addChild. If the two parents sit in
 * different modules, they then add key translations for the whole subtree. Last, they tell every
 * node in the subtree that it was pasted. The reverse flag, passed through keyFor and
 * parentKeyFor, picks which side is the source and which the target, so one set of helpers covers
 * both directions.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.lisa.util.clipboard.ClipboardContent;

import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

public class MoveNodeAction extends AbstractIDEAction {

    private final DashboardDataKey movedNodeKey;
    /**
     * Key under which the node can be found after the move. It is rebuilt from the target module
     * UUID and the node UUID only when the modules differ; otherwise it is the same key as
     * movedNodeKey.
     */
    private final DashboardDataKey movedKeyInTarget;
    private final DashboardDataKey sourceParentKey;
    private final DashboardDataKey targetParentKey;
    /**
     * Position in the source parent's children, taken at construction. Undo puts the node back at
     * this index, while execute appends it without an index.
     */
    private final int originalIndex;

    public MoveNodeAction(AbstractIDENode movedNode, AbstractIDENode targetParent) {
        super();
        setDebugString(String.format("MOVE '%s' from '%s' to '%s'", movedNode.getNodeName(), movedNode.getParent().getNodeName(), targetParent.getNodeName()));
        this.movedNodeKey = movedNode.createDashboardDataKey();
        this.sourceParentKey = movedNode.getParent().createDashboardDataKey();
        this.targetParentKey = targetParent.createDashboardDataKey();
        // Example: source parent in module A, target parent in module B gives a new key (B, node
        // UUID); with A on both sides the original key is reused.
        if(!this.sourceParentKey.getModuleUUID().equals(this.targetParentKey.getModuleUUID())) {
            this.movedKeyInTarget = new SingleDimensionDashboardDataKey(this.targetParentKey.getModuleUUID(), this.movedNodeKey.getNodeUUID());
        } else {
            this.movedKeyInTarget = this.movedNodeKey;
        }
        this.originalIndex = movedNode.getParent().getChildIndex(movedNode);
    }

    @Override
    public void execute(IDEContext ideContext) {
        try {
            // Validation stays paused while the tree is rearranged, and the outer finally resumes
            // it even when a lookup, addChild or a notification throws.
            ideContext.getNodeManager().pauseValidation();
            AbstractIDENode movedNode = findIDENode(ideContext, this.movedNodeKey);
            assert movedNode != null;
            ideContext.getNodeManager().markNode(movedNode, NodeManager.NodeState.NONE);
            try {
                // the node is flagged as being pasted while it is re-parented
                movedNode.pasteInProgress(true);
                AbstractIDENode targetParent = findIDENode(ideContext, this.targetParentKey);
                assert targetParent != null;
                targetParent.addChild(ideContext, movedNode);
                ClipboardContent.clearClipboard();
            } finally {
                // The finally clears the paste flag even if addChild or clearing the clipboard
                // fails.
                movedNode.pasteInProgress(false);
            }
            // With reverse false, keys are translated from the source module to the target module.
            updateModuleTranslation(ideContext, movedNode, false);
            notifyNodePasted(ideContext, movedNode, false, createPasteContext(ideContext,false));
        } finally {
            ideContext.getNodeManager().resumeValidation();
        }
    }
    
    @Override
    public void undo(IDEContext ideContext) {
        try {
            ideContext.getNodeManager().pauseValidation();
            // After execute the node lives under the target parent's module, so undo has to look
            // it up by the translated key rather than by movedNodeKey.
            AbstractIDENode movedNode = findIDENode(ideContext, movedKeyInTarget);
            assert movedNode != null;
            AbstractIDENode originalParent = findIDENode(ideContext, sourceParentKey);
            assert originalParent != null;
            originalParent.addChild(ideContext, movedNode, originalIndex);
            updateModuleTranslation(ideContext, movedNode, true);
            // With reverse true, the translations and paste notifications run from target back to
            // source.
            notifyNodePasted(ideContext, movedNode, true, createPasteContext(ideContext,true));
        } finally {
            ideContext.getNodeManager().resumeValidation();
        }
    }

    /**
     * For undo false the cut context gets the source parent key and then the target parent key;
     * for undo true the two are swapped.
     */
    private PasteContext createPasteContext(IDEContext ideContext, boolean undo) {
        return PasteContext.createContextForCut(ideContext, parentKeyFor(undo), parentKeyFor(!undo));
    }
    
    /**
     * Example: reverse false with source module A and target module B adds an A to B translation
     * for the node and all its descendants; if both parents share a module, nothing is added.
     */
    private void updateModuleTranslation(IDEContext ideContext, AbstractIDENode node, boolean reverse) {
        UUID fromModuleUUID = parentKeyFor(reverse).getModuleUUID();
        UUID toModuleUUID = parentKeyFor(!reverse).getModuleUUID();
        if(!fromModuleUUID.equals(toModuleUUID)) {
            addKeyTranslations(ideContext, node, fromModuleUUID, toModuleUUID);
        }
    }

    /**
     * Walks the whole subtree depth first, parent before children. For each node it maps the key
     * (from module, node UUID) to (to module, node UUID).
     */
    private void addKeyTranslations(IDEContext ideContext, AbstractIDENode node, UUID fromModuleUUID, UUID toModuleUUID) {
        ideContext.getExternalAccessManager().getNodeResolver()
            .getKeyTranslator().addTranslation(
                new SingleDimensionDashboardDataKey(fromModuleUUID,node.getUUID()),new SingleDimensionDashboardDataKey(toModuleUUID,node.getUUID()));
        node.getChildrenIterator().forEachRemaining(c -> addKeyTranslations(ideContext, c, fromModuleUUID, toModuleUUID));
    }

    /**
     * Only the moved node itself, recognised by its UUID, gets its new parent resolved from the
     * parent key; every descendant is given its actual current parent. Each node is notified
     * before its children.
     */
    private void notifyNodePasted(IDEContext ideContext, AbstractIDENode node, boolean reverse, PasteContext context) {
        AbstractIDENode newParent;
        if (node.getUUID().equals(keyFor(reverse).getNodeUUID())) {
            newParent = findIDENode(ideContext, parentKeyFor(!reverse));
        } else {
            newParent = node.getParent();
        }
        node.doNodePasted(newParent, ideContext, context);
        node.getChildrenIterator().forEachRemaining(c -> notifyNodePasted(ideContext, c, reverse, context));
    }

    /**
     * Node key the moved node had before this step: the original key going forward, the translated
     * key going back.
     */
    private DashboardDataKey keyFor(boolean reverse) {
        return reverse ? movedKeyInTarget : movedNodeKey;
    }

    /**
     * Parent the node is leaving: the source parent going forward, the target parent going back.
     */
    private DashboardDataKey parentKeyFor(boolean reverse) {
        return reverse ? targetParentKey : sourceParentKey;
    }

}
