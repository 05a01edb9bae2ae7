/*
 * Marks IDE nodes that supply their own column metadata handler and report whether a table
 * definition exists.
 */
package com.calnolio.common.ide.nodes.columnmetadatahandler;

import com.calnolio.common.ide.IDENode;

public interface ColumnMetaDataHandlerNode<T extends ColumnMetaDataHandlerNode> extends IDENode {

    ColumnMetaDataHandler<T> createHandler();

    boolean hasTableDefinition();

}
