/*
 * Groups a deque of undo actions under a titled node in the history tree. The constructor turns
 * each action into its history node, in the deque's stream order, and adopts it as a child with
 * this node as its parent. When there are no children, toString appends a localized marker to the
 * title.
 */
package com.calnolio.common.ide.models.history;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.IDEAction.ActionHistoryNode;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.Nullable;

/**
 * A node of the {@link HistoryTreeModel history tree} displaying a list of undo actions.
 *
 */
public class UndoListNode implements ActionHistoryNode
{

    private final String title;
    private final List<ActionHistoryNode> children = new ArrayList<>();
    private ActionHistoryNode parent;


    public UndoListNode(final IDEContext context,
                        final String title,
                        @Nullable final Deque<? extends IDEAction> actions)
    {
        this.title = title;

        // A null deque is allowed and leaves the node without children, which toString then
        // reports through the marker.
        if (actions != null)
        {
            actions.stream().map(action -> action.getHistoryNode(context))
                    .forEach(this::addChild);
        }
    }

    @Override
    public ActionHistoryNode getParent()
    {
        return this.parent;
    }


    @Override
    public List<ActionHistoryNode> getChildren()
    {
        return this.children;
    }

    @Override
    public void setParent(ActionHistoryNode parent)
    {
        this.parent = parent;
    }

    @Override
    public String getStackTrace()
    {
        return null;
    }

    @Override
    public Integer getSchedulingIndex()
    {
        // Null keeps list nodes out of the stack-trace context menu and gives the tree model's
        // scheduling column a null value.
        return null;
    }

    @Override
    public void setStackTraceSupplier(Supplier<String> stackTraceSupplier)
    {
        // no stacktraces on list nodes.
    }

    @Override
    public void setSchedulingIndex(int schedulingIndex)
    {

    }

    @Override
    public String toString()
    {
        // Checked on every call, so the label reflects the current child list. For example, title
        // UndoBefore with a null or empty deque yields UndoBefore followed by the formatted marker
        // text.
        if (this.children.isEmpty())
        {
            return this.title + UIText.DE(" (leer)").format(BaseLocaleManager.getDataFormatContext())
                    .stringValue();
        }

        return this.title;
    }


    private void addChild(final ActionHistoryNode node)
    {
        this.children.add(node);
        node.setParent(this);
    }

}
