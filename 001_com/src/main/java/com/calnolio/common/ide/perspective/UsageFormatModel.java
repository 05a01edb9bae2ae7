package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.widgets.IDENodeFormatModel;
import com.calnolio.lisa.util.LNFont;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.identifier.UUIDable;
import ln.base_data.other.UUID;

/**
 * Formats the usages displayed by the {@link UsageTreeModel} within the
 * {@link IDEUsagePerspective}:
 * <ul>
 * <li>usages are bold</li>
 * <li>marked nodes are struck through</li>
 * </ul>
 */
class UsageFormatModel extends IDENodeFormatModel {
    private final UsageTreeModel treeModel;
    /**
     * Weak keys let deleted nodes fall out of the set without being removed explicitly. The set is
     * cleared whenever the inspected node changes.
     */
    private final Set<IDENode> markedNodes = Collections.newSetFromMap(new WeakHashMap<>());

    UsageFormatModel(IDEContext context, ObjectProperty<IDENode> currentNode, UsageTreeModel treeModel) {
        super(context);
        this.treeModel = treeModel;
        currentNode.addChangeListener((value, oldNode, newNode) -> markedNodes.clear());
    }

    @Override
    public LNCellFormat getRowFormat(Object dataItem, boolean selected) {
        LNCellFormat cellFormat = super.getRowFormat(dataItem, selected);

        boolean shared = false;
        // The format is cloned before it is changed, because the base format may be shared with
        // other rows. The shared flag makes sure a row is cloned at most once.
        if (dataItem instanceof IDENode && treeModel.isUsage((IDENode) dataItem)) {
            cellFormat = cellFormat.cloneFormat();
            shared = true;
            LNFont font = cellFormat.getLNFont();
            // Keeps the italic state and only forces the font to bold.
            cellFormat.setFont(font.deriveFont(true, font.isItalic()));
        }

        if (dataItem instanceof IDENode && isMarked((IDENode) dataItem)) {
            if (!shared) {
                cellFormat = cellFormat.cloneFormat();
                shared = true;
            }
            cellFormat.setStrikeThrough(true);
        }

        return cellFormat;
    }

    /**
     * Sets a marking on the given node, which results in a strike-through
     * format.
     * <p>
     * If <tt>node</tt> is a usage, it will be marked. Otherwise all usages in
     * its subtree will be marked.
     * 
     * @param node
     *            the node in which usages will be marked
     */
    void markNode(IDENode node) {
        if (treeModel.isUsage(node)) {
            markedNodes.add(node);
        } else {
            markRecursive(node);
        }
        // A total reset redraws everything, because marking one node can change the strike-through
        // state of all of its ancestors.
        fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TOTAL_RESET));
    }

    /**
     * Remove any markings for usages on or under the given node.
     * 
     * @param node
     *            the node that is the root of the subtree for which markings
     *            should be removed
     */
    void unmarkNode(IDENode node) {
        if (treeModel.isUsage(node)) {
            markedNodes.remove(node);
        } else {
            unmarkRecursive(node);
        }
        fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TOTAL_RESET));
    }

    boolean isMarked(IDENode node) {
        // Don't assume the subtree consists of only usages and non-usages
        // Usages can be nested, i.e. an element can reference the same element
        // twice and both usages can be located in a tree like `node - x - y`
        // In this case node shall be marked only if x and y are marked

        //explicitly marked
        if (markedNodes.contains(node)) {
            return true;
        }
        //ordinary usage (if unmarked) -> not marked
        if (treeModel.isUsage(node)) {
            // An unmarked usage stays unmarked even if all of its children are marked.
            return false;
        }
        //every subtree has to be marked for the whole subtree to be marked
        for (int i = 0; i < treeModel.getChildCount(node); i++) {
            if (!isSubtreeMarked((IDENode) treeModel.getChild(node, i))) {
                return false;
            }
        }
        return true;
    }

    List<UUID> getMarkedUUIDs() {
        IDERootNode rootNode = (IDERootNode) ideContext.getIDEPanel().propRootNode()
                .get();
        NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
        return markedNodes.stream()
                // make sure no deleted nodes are persisted
                .filter(candidate -> nodeResolver.findNode(rootNode, candidate.createDashboardDataKey()) != null)
                .map(UUIDable::getUUID)
                .collect(Collectors.toList());
    }

    private void markRecursive(IDENode node) {
        if (treeModel.isUsage(node)) {
            markedNodes.add(node);
        }
        for (int i = 0; i < treeModel.getChildCount(node); i++) {
            markRecursive((IDENode) treeModel.getChild(node, i));
        }
    }

    private void unmarkRecursive(IDENode node) {
        // Everything below the node is cleared, whether or not it is a usage. Removing an entry
        // that is not there does nothing.
        markedNodes.remove(node);
        for (int i = 0; i < treeModel.getChildCount(node); i++) {
            unmarkRecursive((IDENode) treeModel.getChild(node, i));
        }
    }

    private boolean isSubtreeMarked(IDENode node) {
        if (treeModel.isLeaf(node)) {
            return markedNodes.contains(node);
        }

        for (int i = 0; i < treeModel.getChildCount(node); i++) {
            if (!isSubtreeMarked((IDENode) treeModel.getChild(node, i))) {
                return false;
            }
        }

        //an inner node that is itself a usage has to be marked as well
        return !treeModel.isUsage(node) || markedNodes.contains(node);
    }
}
