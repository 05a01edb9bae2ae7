package com.calnolio.common.ide.models.history;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEAction;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * The main node of the {@link HistoryTreeModel history tree}.
 *
 */
public class ActionHistoryMainNode extends AbstractHistoryNode
{

    /**
     * The middle child of this node, representing the executed action itself. Its
     * {@link IDEAction.ActionHistoryNode#toString()} is used as the label of this node.
     */
    private final IDEAction.ActionHistoryNode actionNode;
    /**
     * Holds exactly three nodes in fixed order: undo-before list, the action node, undo-after
     * list; the order follows the addChild calls in the constructor.
     */
    private final List<IDEAction.ActionHistoryNode> children = new ArrayList<>();


    public ActionHistoryMainNode(final IDEContext ideContext,
                                 final Supplier<Integer> currentActionIndexSupplier,
                                 final IDEAction action,
                                 @Nullable final Deque<? extends IDEAction> undoActionsBefore,
                                 @Nullable final Deque<? extends IDEAction> undoActionsAfter,
                                 final int ownActionIndex)
    {
        // ownActionIndex is compared against the supplier's current value to decide bold row
        // format and the bullet symbol.
        super(currentActionIndexSupplier, ownActionIndex);

        this.actionNode = action.getHistoryNode(ideContext);

        // A null deque still yields an UndoListNode, shown with an empty marker, so the child
        // count stays three.
        addChild(new UndoListNode(ideContext, "UndoBefore", undoActionsBefore));
        addChild(actionNode);
        addChild(new UndoListNode(ideContext, "UndoAfter", undoActionsAfter));
    }


    /**
     * Returns the string given by {@link IDEAction.ActionHistoryNode#toString()} for the action
     * node given to this main node.
     *
     * @see #getChildren()
     */
    @Override
    public String toString()
    {
        return actionNode.toString();
    }

    /**
     * Returns the live list, so callers adding or removing entries change the tree shown by the
     * model.
     */
    @Override
    public List<IDEAction.ActionHistoryNode> getChildren()
    {
        return this.children;
    }


    /**
     * Sets the parent link so the tree model's getParent can walk back up from each child.
     */
    private void addChild(final IDEAction.ActionHistoryNode node)
    {
        this.children.add(node);
        node.setParent(this);
    }

    /**
     * Returns null here; the stack trace is reached through the middle child.
     */
    @Override
    public String getStackTrace()
    {
        // the stack trace is held by the inner action node
        return null;
    }

    @Override
    public void setStackTraceSupplier(Supplier<String> stackTraceSupplier)
    {
        // only available on inner action node
    }

}
