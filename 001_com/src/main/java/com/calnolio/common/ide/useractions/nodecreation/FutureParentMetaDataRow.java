package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;

/**
 * Passes the given parent node as future parent. Does not add a row.
 */
public class FutureParentMetaDataRow implements MetaDataQueryDialogCreator.MetaDataRow<NewNodeConfigurationContainer.Builder<?>> {

    private final AbstractIDENode parentNode;

    /**
     * The returned factory ignores the context and meta info; every row it makes carries the same
     * parent.
     */
    public static MetaDataQueryDialogCreator.MetaDataRowBuilder<NewNodeConfigurationContainer.Builder<?>> builder(AbstractIDENode parentNode) {
        return (ideContext, nodeMetaInfo) -> new FutureParentMetaDataRow(parentNode);
    }

    FutureParentMetaDataRow(AbstractIDENode parentNode) {
        this.parentNode = parentNode;
    }
    
    @Override
    public void addToDialog(MetaDataQueryDialogCreator.RowAddingMethod rowAddingMethod) {
        // Do not add anything to the dialog. The point is to pass the parent node as future parent to the builder.
    }

    @Override
    public void fillData(NewNodeConfigurationContainer.Builder<?> newNodeContainerBuilder) {
        newNodeContainerBuilder.setFutureParent(parentNode);
    }
}
