/*
 * Bridges a tree of IDE nodes to the generic tree view. It supplies the root node and each item's
 * content children, and builds tree items through nodes that implement TreeItemBuilder. It also
 * turns structure-change events from the root node into DataSetChange records for the adapter's
 * observers. The constructor registers the listener and dispose removes it, so dispose must run
 * when the view goes away or the adapter stays registered on the root.
 */
package com.calnolio.common.ide.editor.tree;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.editor.tree.core.DataSetChange;
import com.calnolio.common.ide.editor.tree.core.TreeViewAdapter;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.StructureChangeContext;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * TreeViewAdapter to adapt TreeView model to main model (IDENode).
 */
public class IDETreeViewAdapter extends TreeViewAdapter<AbstractIDENode, IDETreeItem> {

    private final @NotNull IDEContext context;
    private final @NotNull AbstractIDENode rootNode;
    /**
     * Kept in a field so that the exact instance added in the constructor can be passed to
     * removeStructureChangeListener; evaluating this::onStructureChanged again may give a
     * different object.
     */
    private final Consumer<StructureChangeContext> structureListener = this::onStructureChanged;


    public IDETreeViewAdapter(@NotNull IDEContext context, @NotNull AbstractIDENode rootNode) {
        this.context = context;
        this.rootNode = rootNode;
        rootNode.addStructureChangeListener(structureListener);
    }

    @Override
    public void dispose() {
        rootNode.removeStructureChangeListener(structureListener);
    }

    @Override
    public @NotNull AbstractIDENode getRoot() {
        return rootNode;
    }

    @Override
    public List<AbstractIDENode> getChildren(IDETreeItem item) {
        // A null item yields an empty list rather than an exception; otherwise the children are
        // the content children of the item's node.
        if (item == null) {
            return Collections.emptyList();
        } else
        return item.getIDENode().getContentChildren();
    }

    @Override
    public IDETreeItem newItem(IDETreeItem parentItem, AbstractIDENode node) {
        IDETreeItem item;
        // Only nodes implementing TreeItemBuilder can be shown. The cast to NodeTreeItem requires
        // every built item to be one, and onCreate runs on it before it is returned. Any other
        // node raises IllegalStateException naming its simple class name.
        if(node instanceof TreeItemBuilder) {
            item = ((TreeItemBuilder)node).buildTree(context, parentItem, node);

            ((NodeTreeItem)item).onCreate();

            return item;
        }
        throw new IllegalStateException(String.format("node class '%s' is unsupported for tree view", node.getClass().getSimpleName()));
    }

    private void onStructureChanged(@NotNull StructureChangeContext context) {

        // Events located in STRUCTURE are dropped; events at every other location are translated
        // below.
        if (context.getNodeLocation() == NodeLocation.STRUCTURE) {
                return;
        }

        // Each change carries the affected parent, its current child list and the from/to range. A
        // removal adds the moved node as a one-element removed list, and a sort adds the
        // permutation. Any other event type notifies no one.
        switch(context.getEventType()){
            case CHILD_ADDED:
                callObservers(new DataSetChange.Add<>(context.getNewParentNode(), context.getNewParentNode().getChildren(), context.getFrom(), context.getTo()));
                break;

            case CHILD_REMOVED:
                callObservers(new DataSetChange.Remove<>(context.getOldParentNode(), context.getOldParentNode().getChildren(), context.getFrom(), context.getTo(), Collections.singletonList(context.getMovedNode())));
                break;

            case CHILDREN_SORTED:
                callObservers(new DataSetChange.Permutation<>(context.getNewParentNode(), context.getNewParentNode().getChildren(), context.getFrom(), context.getTo(), context.getPermutation()));
                break;
        }
    }

}
