package com.calnolio.common.ide.nodes.columnmetadatahandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

/**
 * Builds column metadata for a node and may add follow-up actions once that metadata has been
 * applied. Implementations can keep state from create for use in columnMetaDataSet.
 */
public interface ColumnMetaDataHandler<T extends ColumnMetaDataHandlerNode> {

    /**
     * Creates a fresh {@link ColumnMetaData} instance and inserts configured {@link ColumnConfiguration}s
     * according to the {@link ColumnMetaData} of the given {@link IDEDPSectionModel}'s current {@link IDENode}.
     */
    ColumnMetaData create(IDEContext context, IDEDPSectionModel model, T node);

    /**
     * Optionally add actions to a {@link CompoundAction}
     */
    void columnMetaDataSet(CompoundAction compoundAction, IDEContext context, ColumnMetaData columnMetaData);

}
