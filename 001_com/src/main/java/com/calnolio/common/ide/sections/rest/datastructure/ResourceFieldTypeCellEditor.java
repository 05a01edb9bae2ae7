/*
 * Supplies the editor for a data structure entry's type cell, which opens a search dialog to pick
 * the type. Two factories decide which node class types the search covers: resources plus
 * user-defined and static data types, or static data types only. Each factory also stores the
 * edited entry. When the dialog opens, showDialog narrows the candidates by that entry. Inherited
 * resource entries accept only resources that subclass the inherited base interface. Entries owned
 * by an RQL data structure use a circle-detection predicate. Every other entry accepts any node
 * except data structure nodes without RQL support.
 */
package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.datastructure.RQLDataStructureNode;
import com.calnolio.common.ide.nodes.rest.resources.DataStructureEntryListUtil;
import com.calnolio.common.ide.nodes.rest.resources.IDEResourceDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.nodes.rest.resources.ResourceNode;
import com.calnolio.common.ide.nodes.rest.type.RepositoryNodeTypeBuilder;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.rest.util.RQLDataStructureNodeCircleDetectionUtil;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceFieldTypeCellEditor extends IDEReferenceCellEditor {
    /**
     * Searches ten node class types, from resource field types and REST objects through defined,
     * imported and static data types to data structure nodes, with the NODE_AND_DATA_TYPE hint.
     * The entry may be null, in which case showDialog applies only the RQL-support filter.
     */
    public static ResourceFieldTypeCellEditor createWithResourcesAndUserDefinedDataTypes(IDEContext context, IDENode owner,
        @Nullable IDEDataStructureEntry<?> entry) {
        var hintMessage = IDEReferenceCellEditor.ReferenceType.NODE_AND_DATA_TYPE.getHintMessage();
        List<NodeClassType> nodeClassTypes = Arrays.asList(NodeClassType.RESOURCE_FIELD_TYPE,
                NodeClassType.REST_OBJECT, NodeClassType.REST_OBJECT_CLASS, NodeClassType.REST_SINGLETON,
                NodeClassType.DEFINED_DATA_TYPE_NODE, NodeClassType.IMPORT_DATA_TYPE_NODE,
                NodeClassType.STATIC_DATA_TYPE_NODE, NodeClassType.REST_INTERFACE, NodeClassType.REST_ENUM,
                NodeClassType.DATA_STRUCTURE_NODE);
        var configuration = new SearchConfiguration(nodeClassTypes, null, null, null, hintMessage);

        return new ResourceFieldTypeCellEditor(context, owner, IDEReferenceCellEditor.ReferenceType.NODE_AND_DATA_TYPE,
            configuration, entry);
    }

    /**
     * Takes its class types and hint from STATIC_DATA_TYPE and passes no owner node, so the
     * dialogs opened later receive a null owner.
     */
    public static ResourceFieldTypeCellEditor createWithStaticDataTypesOnly(IDEContext context,
        @Nullable IDEDataStructureEntry entry) {
        var nodeClassTypes = IDEReferenceCellEditor.ReferenceType.STATIC_DATA_TYPE.getNodeClassTypes();
        var hintMessage = IDEReferenceCellEditor.ReferenceType.STATIC_DATA_TYPE.getHintMessage();
        var configuration = new SearchConfiguration(nodeClassTypes, null, null, null, hintMessage);

        return new ResourceFieldTypeCellEditor(context, null, IDEReferenceCellEditor.ReferenceType.STATIC_DATA_TYPE,
            configuration, entry);
    }

    /**
     * Row being edited; showDialog reads it to choose both the candidate filter and the kind of
     * dialog.
     */
    @Nullable
    private IDEDataStructureEntry<?> entry;

    private ResourceFieldTypeCellEditor(IDEContext context, IDENode owner, ReferenceType referenceType,
        SearchConfiguration configuration, @Nullable IDEDataStructureEntry<?> entry) {
        super(context, owner, referenceType, configuration, true);

        this.entry = entry;
    }

    @Override
    protected boolean isInComplexMode() {
        return false;
    }

    @Override
    protected ComplexDataResult showDialog(UIContext context, @NotNull Data data, Mode mode, boolean readOnly,
        Object resourceKey) {
        var configuration = getConfiguration();
        // Base filter: any node that is not an IDEDataStructureNode passes, and a data structure
        // node passes only when isRQLSupported returns true.
        Predicate<IDENode> filter = node -> !(node instanceof IDEDataStructureNode)
            || ((IDEDataStructureNode) node).isRQLSupported();
        if (entry != null) {
            // Inherited resource entries take a separate path and return early, so the RQL circle
            // check below never applies to them.
            if (entry instanceof IDEResourceDataStructureEntry
                && ((IDEResourceDataStructureEntry) entry).isInherited().isTrue()) {
                // The subtype check is ANDed onto the base filter, so a candidate must also be a
                // ResourceNode subclassing the inherited base interface; data types and other
                // nodes fail it.
                filter = filter.and(node -> isSubtypeOfInheritedType(getIDEContext(), node,
                    (IDEResourceDataStructureEntry) entry));
                // NodeClassSet.of(IDEDataStructureNode.class) narrows this search to data
                // structure nodes, and showNodeDialog offers nodes only, unlike the
                // node-and-data-type dialog used at the end.
                var inheritedTypeConfig = new SearchConfiguration(configuration.getNodeClassTypes(),
                    NodeClassSet.of(IDEDataStructureNode.class), filter, null, configuration.getHintMessage());
                return IDESearchDialogs.showNodeDialog(getIDEContext(), getOwner(), inheritedTypeConfig, false, true,
                    resourceKey);
            } else if (entry.getOwner() instanceof RQLDataStructureNode) {
                // Replaces the base filter rather than combining with it, so for entries of an RQL
                // data structure only the circle-detection predicate for the owning structure
                // decides.
                filter = RQLDataStructureNodeCircleDetectionUtil.getRQLDataStructureCircleDetectionPredicate(
                    getIDEContext(), (RQLDataStructureNode) entry.getOwner());
            }
        }
        // Default path, also taken when entry is null: the wildcard class set keeps every
        // configured class type and only the filter prunes candidates.
        var dataStructureConfig = new SearchConfiguration(configuration.getNodeClassTypes(), NodeClassSet.WILD_CARD,
            filter, null, configuration.getHintMessage());

        return IDESearchDialogs.showNodeAndDataTypeDialog(getIDEContext(), getOwner(), dataStructureConfig, true);
    }

    /**
     * Returns true only when four things hold: the entry's owner and the candidate are both
     * ResourceNode, the owner's most specific base entry is typed through a
     * RepositoryNodeTypeBuilder, that builder resolves to an RQLInterfaceNode, and the candidate
     * is a subclass of it. Every other combination yields false.
     */
    private boolean isSubtypeOfInheritedType(IDEContext context, IDENode node, IDEResourceDataStructureEntry entry) {
        final var resource = entry.getOwner();
        if (resource instanceof ResourceNode && node instanceof ResourceNode) {
            var baseResourceTypeBuilder = DataStructureEntryListUtil.findMostSpecificBaseEntry(context,
                (ResourceNode) resource, entry).getTypeBuilder();
            if (baseResourceTypeBuilder instanceof RepositoryNodeTypeBuilder) {
                var typeSource = ((RepositoryNodeTypeBuilder) baseResourceTypeBuilder)
                    .getTypeSource(getIDEContext().getExternalAccessManager().getNodeResolver());
                if (typeSource instanceof RQLInterfaceNode) {
                    var base = (RQLInterfaceNode) typeSource;
                    return DataStructureEntryListUtil.isSubClass(context, base, (ResourceNode) node);
                }
            }
        }
        return false;
    }
}
