package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelTableNode;
import com.calnolio.lisa.datawrapper.data.InputDataRow;

import java.util.List;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableRow;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Action for setting or unsetting the example data of a table in a {@code JDBCDataModelNode}.
 */
class ExampleDataAction extends AbstractIDEAction {

    /** The key of the table node for which the action acts. */
    private final DashboardDataKey nodeKey;

    /** The example data rows set by this action. */
    private final List<InputDataRow> rows;

    /** The old example data, before this action was executed. */
    private ReadableDataList<ReadableRow> previousExampleData;

    /**
     * Creates a new action for setting or unsetting the example data of a table in a {@code JDBCDataModelNode}.
     *
     * @param nodeKey    the key of the {@code JDBCDataModelTableNode} for which the action acts
     * @param rows       the rows containing the new example data
     */
    ExampleDataAction(final DashboardDataKey nodeKey, final List<InputDataRow> rows) {
        this.nodeKey = nodeKey;
        this.rows = rows;
    }

    @Override
    public void execute(final IDEContext context) {
        final JDBCDataModelTableNode tableNode = (JDBCDataModelTableNode) findIDENode(context, nodeKey);
        assert tableNode != null;

        // Reading the old data and replacing it happen under the table's lock, which is released
        // even if adding a row fails.
        tableNode.obtainLock(context);
        try {
            // Kept as a persistent representation so undo can rebuild the rows through
            // initExampleData.
            previousExampleData = tableNode.getPersistentExampleDataRepresentation();

            tableNode.clearExampleData();
            // Rows are added in list order; an empty list leaves the table with no example data.
            for (InputDataRow row : rows) {
                tableNode.addExampleDataRow(row, context.getExternalAccessManager().getNodeResolver());
            }
        } finally {
            tableNode.releaseLock();
        }
    }

    @Override
    public void undo(final IDEContext context) {
        final JDBCDataModelTableNode tableNode = (JDBCDataModelTableNode) findIDENode(context, nodeKey);
        assert tableNode != null;

        tableNode.obtainLock(context);
        try {
            tableNode.clearExampleData();
            tableNode.initExampleData(previousExampleData);
        } finally {
            tableNode.releaseLock();
        }
    }

}
