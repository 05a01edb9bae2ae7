/*
 * Collects the settings for a new reference node through a metadata query dialog and returns the
 * resulting configuration container. The supplier only holds the label, allowed class types, node
 * predicate and reference key. Each call to queryNewNodeConfiguration passes them to the dialog,
 * whose rows each fill their own part of one shared reference builder.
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

public class ReferenceNewNodeParameterSupplier implements NewNodeParameterSupplier {

    private final UIText text;
    private final List<NodeClassType> nodeClassTypes;
    private final Predicate<IDENode> nodePredicate;
    private final String referenceKey;

    public ReferenceNewNodeParameterSupplier(UIText text, NodeClassType nodeClassType, Predicate<IDENode> nodePredicate, String referenceKey) {
        // A single class type is wrapped in an immutable one-element list, so both constructors
        // leave the object in the same shape.
        this(text, Collections.singletonList(nodeClassType), nodePredicate, referenceKey);
    }

    public ReferenceNewNodeParameterSupplier(UIText text, List<NodeClassType> nodeClassTypes, Predicate<IDENode> nodePredicate, String referenceKey) {
        this.text = text;
        this.nodeClassTypes = nodeClassTypes;
        this.nodePredicate = nodePredicate;
        this.referenceKey = referenceKey;
    }

    @Override
    @Nullable
    public NewNodeConfigurationContainer queryNewNodeConfiguration(@NotNull IDEContext ideContext, @NotNull IDENodeMetaInfo nodeMetaInfo, AbstractIDENode selectedNode) {
        // The factory must produce a ReferenceNewNodeConfigurationContainer builder because the
        // referenced-element row calls setReferencedNode on it, while the symbol, row format,
        // visibility and future-parent rows use only the general builder methods. The result is
        // marked nullable, so callers must handle a null container.
        return MetaDataQueryDialogCreator.showDialog(ideContext, nodeMetaInfo,
                metaInfo -> ReferenceNewNodeConfigurationContainer.createReferenceBuilder(metaInfo, referenceKey),
                ReferencedElementMetaDataRow.builder(text, nodeClassTypes, nodePredicate),
                SymbolMetaDataRow.BUILDER, RowFormatMetaDataRow.BUILDER, VisibilityMetaDataRow.BUILDER, FutureParentMetaDataRow.builder(selectedNode)
        ).getNewNodeConfigurationContainer();
    }
}
