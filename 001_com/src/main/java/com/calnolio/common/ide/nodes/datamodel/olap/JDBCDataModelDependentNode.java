package com.calnolio.common.ide.nodes.datamodel.olap;

import com.calnolio.common.ide.IDEContext;

/**
 * Implemented by nodes that depend on the relational (JDBC) data model.
 */
public interface JDBCDataModelDependentNode {

    /**
     * Notifies this node that the relational data model has changed.
     *
     * @param context the {@link IDEContext} used
     */
    void dataModelChanged(IDEContext context);
}
