package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode.JDBCTableRelationship;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;

import java.util.Map;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Undoable action for changing the parent and child table associated with a {@code JDBCTableRelationNode}.
 */
class RelationTablesAction extends AbstractIDEAction {

    /** The key of the relation node for which the action acts. */
    private final DashboardDataKey nodeKey;

    /** The name of the parent table specified by this action. */
    private final String parentTableName;

    /** The name of the child table specified by this action. */
    private final String childTableName;

    /** Maps table names to table keys for resolving node keys. */
    private final Map<String, DashboardDataKey> tableKeysByName;

    /** The key of the old parent table, or {@code null} if no old parent table is set. */
    private DashboardDataKey oldParentTableKey;

    /** The key of the old child table, or {@code null} if no old child table is set. */
    private DashboardDataKey oldChildTableKey;

    /**
     * Creates a new action for changing the parent and child table associated with a {@code JDBCTableRelationNode}.
     *
     * @param nodeKey         the key of the relation node for which the action acts
     * @param parentTableName the name of the parent table to set
     * @param childTableName  the name of the child table to set
     * @param tableKeysByName maps table names to table keys for resolving node keys
     */
    RelationTablesAction(final DashboardDataKey nodeKey, final String parentTableName, final String childTableName,
            final Map<String, DashboardDataKey> tableKeysByName) {

        this.nodeKey = nodeKey;
        this.parentTableName = parentTableName;
        this.childTableName = childTableName;
        this.tableKeysByName = tableKeysByName;
    }

    @Override
    public void execute(final IDEContext context) {
        final JDBCTableRelationNode relationNode = (JDBCTableRelationNode) findIDENode(context, nodeKey);
        assert relationNode != null;

        final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        final JDBCTableRelationship tableRelation = relationNode.getTableRelationship();

        // The old tables are stored as keys, not nodes, so undo can resolve them again; a missing
        // table is stored as null.
        final TableDefinitionNode oldParentTableNode = tableRelation.getParentTable(nodeResolver);
        oldParentTableKey = (oldParentTableNode == null) ? null : oldParentTableNode.createDashboardDataKey();
        final TableDefinitionNode oldChildTableNode = tableRelation.getChildTable(nodeResolver);
        oldChildTableKey = (oldChildTableNode == null) ? null : oldChildTableNode.createDashboardDataKey();

        // A name absent from tableKeysByName gives a null key; the lookup result is then passed to
        // setParentTable as it is.
        final TableDefinitionNode newParentTableNode =
                        (TableDefinitionNode) findIDENode(context, tableKeysByName.get(parentTableName));
        tableRelation.setParentTable(nodeResolver, newParentTableNode, context);

        final TableDefinitionNode newChildTableNode =
                        (TableDefinitionNode) findIDENode(context, tableKeysByName.get(childTableName));
        tableRelation.setChildTable(nodeResolver, newChildTableNode, context);
    }

    @Override
    public void undo(final IDEContext context) {
        final JDBCTableRelationNode relationNode = (JDBCTableRelationNode) findIDENode(context, nodeKey);
        assert relationNode != null;

        final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        final JDBCTableRelationship tableRelation = relationNode.getTableRelationship();

        // A null old key restores an unset table, as long as findIDENode and setParentTable accept
        // null.
        final TableDefinitionNode oldParentTableNode =
                        (TableDefinitionNode) findIDENode(context, oldParentTableKey);
        tableRelation.setParentTable(nodeResolver, oldParentTableNode, context);

        final TableDefinitionNode oldChildTableNode =
                        (TableDefinitionNode) findIDENode(context, oldChildTableKey);
        tableRelation.setChildTable(nodeResolver, oldChildTableNode, context);
    }

}
