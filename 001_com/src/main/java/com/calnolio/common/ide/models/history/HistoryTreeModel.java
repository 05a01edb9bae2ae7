package com.calnolio.common.ide.models.history;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;

/**
 * A tree table model for the action history tree, listing the executed actions together with
 * their scheduling indices.
 * <p>
 * In the top level, this tree structure contains the history nodes of the executed actions
 * {@link IDEAction}.
 *
 */
public class HistoryTreeModel extends AbstractLNTreeTableViewModel
{

    private final RootActionHistoryNode rootNode;


    public HistoryTreeModel(final IDEContext ideContext)
    {
        this(new RootActionHistoryNode(
                ideContext.getActionHandler()::getLastExecutedActionIndex,
                ideContext.getActionHandler().getHistoryManager()::getHistoryOriginDescription));
        this.setUserInteractionController(new StackTraceInteractionController(ideContext));
    }


    private HistoryTreeModel(RootActionHistoryNode rootNode)
    {
        super(rootNode);
        this.rootNode = rootNode;
    }


    // //////////////////////////////////////////// tree structure related

    @Override
    public Object getParent(final Object item)
    {
        // Every item handed to the model must be an ActionHistoryNode; any other object fails with
        // a ClassCastException.
        return ((IDEAction.ActionHistoryNode) item).getParent();
    }


    @Override
    public Object getChild(final Object parent,
                           final int i)
    {
        return ((IDEAction.ActionHistoryNode) parent).getChildren()
                .get(i);
    }


    @Override
    public int getChildCount(final Object parent)
    {
        return ((IDEAction.ActionHistoryNode) parent).getChildren()
                .size();
    }


    @Override
    public int getIndexOfChild(final Object parent,
                               final Object child)
    {
        return ((IDEAction.ActionHistoryNode) parent).getChildren()
                .indexOf(child);
    }


    /**
     * A node counts as a leaf only when its child list is empty, so an empty undo list node is
     * still shown as a leaf.
     */
    @Override
    public boolean isLeaf(Object node)
    {
        return getChildCount(node) == 0;
    }

    // ////////////////////////////////////////////// Table related

    @Override
    public Object getDataItem(final Object obj,
                              final int column)
    {
        // Column 0 returns the node itself, whose toString gives the tree label; column 1 shows
        // the scheduling index, which is null for root, main and undo list nodes.
        switch (column)
        {
            case 0:
                return obj;
            case 1:
                return ((IDEAction.ActionHistoryNode) obj).getSchedulingIndex();
            default:
                // Any column other than 0 or 1 is rejected, matching getColumnCount returning 2.
                throw new IllegalArgumentException("Unhandled column '" + column + "'");
        }
    }


    /**
     * Has only two columns implemented:
     * <ol>
     * <li>0: display the nested trees, and</li>
     * <li>1: display the scheduling indices of the actions</li>
     * </ol>
     *
     * @see #getDataItem(Object, int)
     */
    @Override
    public int getColumnCount()
    {
        return 2;
    }


    @Override
    public int getColumnLabelRowCount()
    {
        // No header rows, so getColumnLabel is never consulted for labels.
        return 0;
    }


    @Override
    public Object getColumnLabel(final int row,
                                 final int column)
    {
        return null;
    }


    // /////////////////////////////////////////////////// specific

    /**
     * Edits the model's internal tree structure by removing the first child of the
     * {@link #rootNode}'s children.
     *
     * @see #addAction(IDEAction.ActionHistoryNode)
     * @see #removeLastChild()
     */
    public void removeFirstChild()
    {
        // The history origin node at index 0 is kept; the root removes the child at index 1, so
        // this throws when only the origin node is present.
        this.rootNode.removeFirstChild();
    }


    /**
     * Edits the model's internal tree structure by removing the last child of the
     * {@link #rootNode}'s children.
     *
     * @see #addAction(IDEAction.ActionHistoryNode)
     * @see #removeFirstChild()
     */
    public void removeLastChild()
    {
        // Removes whatever is last, which is the origin node itself if no actions remain.
        this.rootNode.removeLastChild();
    }


    /**
     * Edits the model's internal tree structure by adding a child to the {@link #rootNode}'s
     * children.
     *
     * @see #removeFirstChild()
     * @see #removeLastChild()
     */
    public void addAction(final IDEAction.ActionHistoryNode node)
    {
        this.rootNode.addChild(node);
    }

    /**
     * Cells are read only; any edit attempt throws.
     */
    @Override
    protected boolean setDataItem(final Object obj,
                                  final int column,
                                  final Object value)
    {
        throw new UnsupportedOperationException();
    }

    private static class StackTraceInteractionController implements UserInteractionController {

        private final IDEContext context;

        private StackTraceInteractionController(IDEContext context) {
            this.context = context;
        }

        @Override
        public boolean isSingleClickInteractable(LNTreeTableCell cell) {
            return false;
        }

        @Override
        public void userInteracted(LNTreeTableUserInteractionEvent lnTreeTableUserInteractionEvent) {
            // nothing to do
        }

        @Override
        public UserActionList getUserActionList(LNTreeTableContext context) {

            // The interacted cell's tree path ends in the clicked node, which is cast to
            // ActionHistoryNode.
            IDEAction.ActionHistoryNode interactedNode = (IDEAction.ActionHistoryNode) context.getInteractedCell()
                    .getTreePath().getLastPathComponent();

            // only scheduled nodes offer a stack trace
            if(interactedNode.getSchedulingIndex() == null) {
                // Returning null offers no context menu for unscheduled nodes, such as main nodes
                // and list nodes.
                return null;
            }

            UserActionList list = new UserActionList();
            list.add(new AbstractUserAction(this.context, UIText.DE("Stacktrace anzeigen"))
            {
                @Override
                protected void execute(final ActionEvent e)
                {
                    // The stack trace may be null; it is passed through TextBlock.safeValueOf for
                    // display.
                    LNOptionPane.showInformationMessage(
                            StackTraceInteractionController.this.context.getIDEPanel(),
                            UIText.DE("Stacktrace"), // title
                            TextBlock.safeValueOf(interactedNode.getStackTrace())); // text
                }
            });
            return list;

        }
    }
}
