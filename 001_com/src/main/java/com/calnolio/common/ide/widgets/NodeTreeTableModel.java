/*
 * Adapts a tree of AbstractIDENode objects to a one-column tree table with no label rows, where
 * each row's data item is the node itself. Children come from getMatchingChildList filtered by the
 * NodeLocation given at construction, so child lookup, child count, index lookup and leaf status
 * all use the same filtered list. activate registers a listener on the root and fires a reset, and
 * deactivate removes that listener. Any structure change resets the whole view instead of updating
 * single rows.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import java.util.function.Consumer;

/**
 * An AbstractLNTreeTableViewModel that displays the structure of an {@link IDENode} tree
 */
class NodeTreeTableModel extends AbstractLNTreeTableViewModel {

    /**
     * Kept in a field so that deactivate removes the same listener instance that activate added.
     * The change context is ignored.
     */
    private final Consumer<StructureChangeContext> structureChangeListener = (ctx) ->
            onStructureChanged();

    private final NodeLocation nodeLocation;

    /**
     * Constructor
     * @param root The tree model's root node
     * @param nodeLocation Determines which part of the node tree should be displayed
     */
    NodeTreeTableModel(IDENode root, NodeLocation nodeLocation) {
        super(root);
        this.nodeLocation = nodeLocation;
    }

    @Override
    public Object getParent(Object o) {
        return ((AbstractIDENode) o).getParent();
    }

    @Override
    public Object getChild(Object o, int i) {
        // The index i counts only the children matching nodeLocation, so it is not a position in
        // the node's full child list.
        return ((AbstractIDENode) o).getMatchingChildList(nodeLocation).get(i);
    }

    @Override
    public int getChildCount(Object o) {
        return ((AbstractIDENode) o).getMatchingChildList(nodeLocation).size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object node) {
        final AbstractIDENode child = (AbstractIDENode) node;
        // Returns -1 when the child is not in the filtered list, for example when its location
        // does not match nodeLocation.
        return ((AbstractIDENode) parent).getMatchingChildList(nodeLocation).indexOf(child);
    }

    @Override
    public boolean isLeaf(Object o) {
        // A node whose children all fall outside nodeLocation is shown as a leaf.
        return getChildCount(o) == 0;
    }

    @Override
    public Object getDataItem(Object o, int i) {
        // The node itself is the value for every column index.
        return o;
    }

    /**
     * Always one column
     */
    @Override
    public int getColumnCount() {
        return 1;
    }

    /**
     * Always zero label rows
     */
    @Override
    public int getColumnLabelRowCount() {
        return 0;
    }

    /**
     * Always null
     */
    @Override
    public Object getColumnLabel(int labelRow, int column) {
        return null;
    }

    /**
     * NOT SUPPORTED - always returns false
     */
    @Override
    protected boolean setDataItem(Object o, int i, Object value) {
        return false;
    }

    @Override
    public void activate() {
        super.activate();
        final AbstractIDENode root = (AbstractIDENode) getRoot();
        if (root != null) {
            root.addStructureChangeListener(structureChangeListener);
        }
        // Fired even when the root is null, so the view is rebuilt from the current tree on every
        // activation.
        fireTreeTableTotalReset();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        final AbstractIDENode root = (AbstractIDENode) getRoot();
        if (root != null) {
            root.removeStructureChangeListener(structureChangeListener);
        }
    }

    private void onStructureChanged() {
        fireTreeTableTotalReset();
    }
}
