/*
 * Base for history tree nodes that mark themselves when they match the current action. Each node
 * keeps its own index and a supplier of the current one. Row format and symbol are recomputed from
 * that comparison on every call, so the highlight follows the supplier without the node being
 * notified. Stack-trace and scheduling getters return null, and their setters do nothing.
 */
package com.calnolio.common.ide.models.history;

import com.calnolio.common.ide.action.IDEAction.ActionHistoryNode;

import java.util.function.Supplier;

import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for all non-root nodes of the {@link HistoryTreeModel tree model}.
 *
 */
abstract class AbstractHistoryNode implements ActionHistoryNode
{

    private final Supplier<Integer> indexSupplier;
    private final int index;

    private ActionHistoryNode parent;


    public AbstractHistoryNode(final Supplier<Integer> indexSupplier,
                               final int ownIndex)
    {
        this.indexSupplier = indexSupplier;
        this.index = ownIndex;
    }


    @Override
    public ActionHistoryNode getParent()
    {
        return this.parent;
    }


    @Override
    public void setParent(final ActionHistoryNode parent)
    {
        this.parent = parent;
    }


    @Override
    public final int getRowFormatID()
    {
        return isCurrent() ? RowFormat.FORMAT_CONTENT_BLACK_BOLD.getRowFormatID() : RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
    }

    @Override
    @NotNull
    public final Symbol getSymbol()
    {
        return isCurrent() ? Symbol.BULLET_BLUE_16 : Symbol.EMPTY_16;
    }

    private boolean isCurrent()
    {
        // The supplied Integer is unboxed, so this compares by value; a null from the supplier
        // would throw NullPointerException.
        return indexSupplier.get() == this.index;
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

    @Nullable
    @Override
    public Integer getSchedulingIndex()
    {
        // A null here makes the tree model's context menu offer no stack-trace action for this
        // node.
        return null;
    }

    @Override
    public void setSchedulingIndex(int schedulingIndex)
    {

    }
}
