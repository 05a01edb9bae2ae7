/*
 * Collects a new node's configuration through the metadata dialog, like the default supplier.
 * Here, though, the builder is a reference builder carrying the stored reference key, and an extra
 * row lets the user pick a referenced element. The candidates are limited to nodes of the given
 * class types that pass the filter. Returns null when the dialog is cancelled.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.ReferenceNewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides UI to input various information 
 * as required by {@link ReferenceNewNodeConfigurationContainer}.
 * <p>
 * Furthermore, the user may choose a referenced element.
 * {@link #nodeClassTypes} and {@link #filter} are used to define
 * which nodes are allowed to be selected.
 * {@link #referenceKey} is passed on to the reference builder.
 */
public class OptionalReferenceNewNodeParameterSupplier implements NewNodeParameterSupplier {

    /**
     * Text handed to the referenced-element row together with the class types and the filter.
     */
    private final UIText text;
    private final List<NodeClassType> nodeClassTypes;
    private final Predicate<IDENode> filter;
    private final String referenceKey;

    public OptionalReferenceNewNodeParameterSupplier(UIText text, NodeClassType nodeClassType, Predicate<IDENode> filter, String referenceKey) {
        // Convenience form for one class type, wrapped in a singleton list.
        this(text, Collections.singletonList(nodeClassType), filter, referenceKey);
    }

    public OptionalReferenceNewNodeParameterSupplier(UIText text, List<NodeClassType> nodeClassTypes, Predicate<IDENode> filter, String referenceKey) {
        this.text = text;
        this.nodeClassTypes = nodeClassTypes;
        this.filter = filter;
        this.referenceKey = referenceKey;
    }

    @Nullable
    @Override
    public NewNodeConfigurationContainer queryNewNodeConfiguration(@NotNull IDEContext ideContext, @NotNull IDENodeMetaInfo nodeMetaInfo, AbstractIDENode futureParent) {
        @NotNull
        MetaDataQueryDialogCreator.Result result = MetaDataQueryDialogCreator.showDialog(ideContext, nodeMetaInfo,
                info -> ReferenceNewNodeConfigurationContainer.createReferenceBuilder(info, referenceKey, true), 
                NameMetaDataRow.BUILDER, 
                ReferencedElementMetaDataRow.builder(text, nodeClassTypes, filter),
                SymbolMetaDataRow.BUILDER,
                RowFormatMetaDataRow.BUILDER, 
                VisibilityMetaDataRow.BUILDER, 
                FutureParentMetaDataRow.builder(futureParent));
        
        return result.getNewNodeConfigurationContainer();
    }
}
