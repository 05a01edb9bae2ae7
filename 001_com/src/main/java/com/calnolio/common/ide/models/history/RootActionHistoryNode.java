package com.calnolio.common.ide.models.history;

import com.calnolio.common.ide.action.IDEAction.ActionHistoryNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import ln.base_data.other.RowFormat;

import org.jetbrains.annotations.Nullable;

/**
 * The root node of the {@link HistoryTreeModel}.
 * @see ActionHistoryMainNode
 * 
 */
public class RootActionHistoryNode implements ActionHistoryNode
{
    /**
     * Index 0 always holds the HistoryOriginNode created in the constructor; action nodes follow
     * in the order they were added.
     */
    private final List<ActionHistoryNode> children = new ArrayList<>();
    
    public RootActionHistoryNode(Supplier<Integer> currentActionIndexSupplier, Supplier<String> historyOriginLabelSupplier)
    {
        
        // The origin node gets this root as a fixed parent, so setParent is never needed for it.
        this.children.add(new HistoryOriginNode(this, currentActionIndexSupplier, historyOriginLabelSupplier));
    }

    @Override
    public ActionHistoryNode getParent()
    {
        return null;
    }

    @Override
    public void setParent(ActionHistoryNode parent)
    {
        // The root has no parent; any attempt to set one throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ActionHistoryNode> getChildren()
    {
        return this.children;
    }

    @Override
    public int getRowFormatID()
    {
        return RowFormat.FORMAT_CONTENT_BLUE.getRowFormatID();
    }
    
    public void removeFirstChild() 
    {
        // remove element with index 1 not 0 (index 0 holds the history origin node)
        this.children.remove(1);
    }
    
    /**
     * Throws IndexOutOfBoundsException if the list is empty, and can remove the origin node when
     * no action nodes remain.
     */
    public void removeLastChild() 
    {
        this.children.remove(this.children.size()-1);
    }
    
    /**
     * Adds the node as the last child of this node and sets this node as its parent.
     * 
     * @param node added node
     */
    public void addChild(ActionHistoryNode node) 
    {
        this.children.add(node);
        // Parent is set after adding, so getParent on the new node returns this root.
        node.setParent(this);
    }

    @Override
    public String getStackTrace()
    {
        return null;
    }

    @Override
    public void setStackTraceSupplier(Supplier<String> stackTraceSupplier)
    {

    }

    @Override
    @Nullable
    public Integer getSchedulingIndex()
    {
        return null;
    }

    @Override
    public void setSchedulingIndex(int schedulingIndex)
    {
    }
}
