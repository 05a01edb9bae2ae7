package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeCreationGroup;
import com.calnolio.common.ide.nodes.spi.IDENodeDefaultConstructor;
import com.calnolio.common.ide.nodes.spi.IDENodeImportConstructor;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoBuilder;
import com.calnolio.common.ide.nodes.spi.IDENodePropertyInitializer;
import com.calnolio.common.ide.useractions.nodecreation.NewNodeParameterSupplier;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.other.RowFormat;
import ln.modeling.node.NodeID;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;

/**
 * Abstract meta-info service implementation that initializes node meta-information based on a given XML
 * resource configuration. <br>
 * The concrete meta information builders are appended by subclasses.
 */
public abstract class AbstractXMLBasedIDENodeMetaInfoService extends AbstractIDENodeMetaInfoService {

    /**
     * Resource name passed to the importer; it is read again on every call to
     * getIDENodeMetaInfoBuilders.
     */
    private final String xmlResource;

    /**
     * Create a new abstract XML-based node meta-info service.
     *
     * @param xmlResource
     *         The resource for the configuration of this service.
     */
    public AbstractXMLBasedIDENodeMetaInfoService(String xmlResource) {
        this.xmlResource = xmlResource;
    }

    @Override
    @NotNull
    public final List<IDENodeMetaInfoBuilder> getIDENodeMetaInfoBuilders() {
        // A fresh list and a fresh import are made per call, so results are not cached or shared
        // between callers.
        FastList<IDENodeMetaInfoBuilder> metaInfoBuilderList = new FastList<>();
        // All imported entries are keyed under ROOT_GROUP; subclasses look entries up by
        // service-local node ID.
        Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> nodeMetaInfoMap = new IDENodeMetaInfoImporter()
                .importNodeMetaInfo(NodeCreationGroup.ROOT_GROUP, xmlResource);
        appendNodeMetaInfoBuilders(metaInfoBuilderList, nodeMetaInfoMap);
        return metaInfoBuilderList;
    }

    /**
     * Appends the node meta information builders to the specified list of builders.
     *
     * @param metaInfoBuilderList
     *         The list of builders to append to
     * @param nodeMetaInfoMap
     *         The map of meta-information holders used to create builders.
     */
    protected abstract void appendNodeMetaInfoBuilders(
            List<IDENodeMetaInfoBuilder> metaInfoBuilderList,
            Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> nodeMetaInfoMap);
    
    /**
     * Creates a base IDE node meta information builder for the given node ID, IDE version, node class type, constructor
     * and property initializer.
     *
     * @param nodeMetaInfoMap
     *         Meta information holder map. Provides information from an XML resource.
     * @param nodeId
     *         The node ID.
     * @param fileVersion
     *         The IDE file version.
     * @param nodeClass
     *         The node class.
     * @param classType
     *         The node class type.
     * @param constructor
     *         The default constructor.
     * @param importConstructor
     *         The import constructor.
     * @param serviceIdentifier
     *         The service identifier used for the IDs of the allowed children
     * @param propertyInitializer
     *         The property initializer.
     * @param <T> the constructed node class type
     * @return Base {@link IDENodeMetaInfoBuilder}
     * @throws IllegalStateException if the node ID is not present in the XML configuration
     */
    protected final <T extends AbstractIDENode> IDENodeMetaInfoBuilder createNodeMetaInfoBuilder(
            final Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> nodeMetaInfoMap, 
            final NodeID nodeId,
            final IDEVersion fileVersion,
            final Class<T> nodeClass,
            final NodeClassType classType,
            final IDENodeDefaultConstructor<T> constructor,
            final IDENodeImportConstructor<T> importConstructor,
            final String serviceIdentifier,
            @NotNull final IDENodePropertyInitializer propertyInitializer) {
        
        final int nodeLocalId = nodeId.getServiceLocalID();
        // Fails fast so that a node registered in code but absent from the XML is reported before
        // a builder is created.
        if (!nodeMetaInfoMap.containsKey(nodeLocalId)) {
            throw new IllegalStateException("Node ID " + nodeLocalId + " not present in XML configuration!");
        }
        // A key present with a null value would pass the check above and fail here on field
        // access.
        IDENodeMetaInfoImporter.NodeMetaInfo nodeMetaInfo = nodeMetaInfoMap.get(nodeLocalId);
    
        return new IDENodeMetaInfoBuilder(
                nodeId, fileVersion, nodeClass, classType, 
                constructor, importConstructor, propertyInitializer, 
                nodeMetaInfo.name, nodeMetaInfo.icon, RowFormat.valueOf(nodeMetaInfo.rowFormat),
                nodeMetaInfo.group)
            .withNodeLocation(nodeMetaInfo.nodeLocation)
            .withDefaultVisibility(nodeMetaInfo.defaultVisibility)
            .withCopyChildrenOfParent(nodeMetaInfo.copyChildrenOfParent)
            .withAllowedChildren(nodeMetaInfo.allowedChildren.stream()
                .map(childLocalId -> createNodeId(serviceIdentifier, childLocalId))
                .collect(Collectors.toList()));
    }

    /**
     * Creates a base IDE node meta information builder for the given node ID, IDE version, node class type, constructor
     * and property initializer, with the given new node parameter supplier.
     *
     * @param nodeMetaInfoMap
     *         Meta information holder map. Provides information from an XML resource.
     * @param nodeId
     *         The node ID.
     * @param fileVersion
     *         The IDE file version.
     * @param nodeClass
     *         The node class.
     * @param classType
     *         The node class type.
     * @param constructor
     *         The default constructor.
     * @param importConstructor
     *         The import constructor.
     * @param parameterSupplier
     *         The supplier of parameters for new nodes.
     * @param serviceIdentifier
     *         The service identifier used for the IDs of the allowed children
     * @param propertyInitializer
     *         The property initializer.
     * @param <T> the constructed node class type
     * @return Base {@link IDENodeMetaInfoBuilder}
     */
    protected final <T extends AbstractIDENode> IDENodeMetaInfoBuilder createNodeMetaInfoBuilder(
            final Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> nodeMetaInfoMap,
            final NodeID nodeId,
            final IDEVersion fileVersion,
            final Class<T> nodeClass,
            final NodeClassType classType,
            final IDENodeDefaultConstructor<T> constructor,
            final IDENodeImportConstructor<T> importConstructor,
            final NewNodeParameterSupplier parameterSupplier,
            final String serviceIdentifier,
            @NotNull final IDENodePropertyInitializer propertyInitializer) {
        // Delegates so the XML presence check and base settings stay in one place; only the
        // parameter supplier is added.
        return createNodeMetaInfoBuilder(nodeMetaInfoMap, nodeId, fileVersion, nodeClass, classType, constructor,
                importConstructor, serviceIdentifier, propertyInitializer)
                .withNewNodeParameterSupplier(parameterSupplier);
    }
}
