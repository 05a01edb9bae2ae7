/*
 * Asks the user for a new node's configuration through the metadata dialog. It uses the name,
 * symbol, row format and visibility row builders, plus a row that only records the future parent
 * in the builder and adds nothing to the form.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultNewNodeParameterSupplier implements NewNodeParameterSupplier {

    @Nullable
    @Override
    public NewNodeConfigurationContainer queryNewNodeConfiguration(@NotNull IDEContext context, @NotNull IDENodeMetaInfo nodeMetaInfo, AbstractIDENode futureParent) {
        MetaDataQueryDialogCreator.Result result = MetaDataQueryDialogCreator.showDialog(context,  nodeMetaInfo, NewNodeConfigurationContainer::createBuilder,
                NameMetaDataRow.BUILDER,
                SymbolMetaDataRow.BUILDER,
                RowFormatMetaDataRow.BUILDER,
                VisibilityMetaDataRow.BUILDER, FutureParentMetaDataRow.builder(futureParent));
        
        // Null when the dialog is cancelled, because showDialog builds no container in that case.
        return result.getNewNodeConfigurationContainer();
    }

}
