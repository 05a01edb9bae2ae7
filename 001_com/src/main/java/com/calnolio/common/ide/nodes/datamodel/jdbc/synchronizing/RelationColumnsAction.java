package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode.ColumnContainer;

import java.util.ArrayList;
import java.util.List;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Undoable action for changing the parent and child column of a {@code JDBCTableRelationNode}.
 */
class RelationColumnsAction extends AbstractIDEAction {

    /** The key of the relation node for which the action acts. */
    private final DashboardDataKey nodeKey;

    /** The parent columns specified by this action. */
    private final List<ColumnContainer> newParentColumns;

    /** The child columns specified by this action. */
    private final List<ColumnContainer> newChildColumns;

    /** Contains the old parent columns, before this action was executed. */
    private List<ColumnContainer> oldParentColumns;

    /** Contains the old child columns, before this action was executed. */
    private List<ColumnContainer> oldChildColumns;

    /**
     * Creates a new action for changing the parent and child column of a {@code JDBCTableRelationNode}.
     *
     * @param nodeKey           the key of the relation node for which the action acts
     * @param newParentColumns  the new parent columns to set
     * @param newChildColumns   the new child columns to set
     */
    RelationColumnsAction(final DashboardDataKey nodeKey, final List<ColumnContainer> newParentColumns,
            final List<ColumnContainer> newChildColumns) {
        this.nodeKey = nodeKey;
        this.newParentColumns = newParentColumns;
        this.newChildColumns = newChildColumns;
    }

    @Override
    public void execute(final IDEContext context) {
        final JDBCTableRelationNode relationNode = (JDBCTableRelationNode) findIDENode(context, nodeKey);
        assert relationNode != null;

        final List<ColumnContainer> currParentColumns = relationNode.getTableRelationship().getParentColumns();
        // A copy is taken because the node's list is then cleared and refilled in place; keeping
        // the reference alone would lose the old columns.
        oldParentColumns = new ArrayList<>(currParentColumns);

        // The node's own lists are changed in place, so anything holding those list objects sees
        // the new columns.
        currParentColumns.clear();
        currParentColumns.addAll(newParentColumns);

        final List<ColumnContainer> currChildColumns = relationNode.getTableRelationship().getChildColumns();
        oldChildColumns = new ArrayList<>(currChildColumns);

        currChildColumns.clear();
        currChildColumns.addAll(newChildColumns);
    }

    @Override
    public void undo(final IDEContext context) {
        final JDBCTableRelationNode relationNode = (JDBCTableRelationNode) findIDENode(context, nodeKey);
        assert relationNode != null;

        // Restores in place from the copies taken by execute; undo before execute would hit null
        // lists.
        final List<ColumnContainer> currParentColumns = relationNode.getTableRelationship().getParentColumns();

        currParentColumns.clear();
        currParentColumns.addAll(oldParentColumns);

        final List<ColumnContainer> currChildColumns = relationNode.getTableRelationship().getChildColumns();

        currChildColumns.clear();
        currChildColumns.addAll(oldChildColumns);
    }

}
