/*
 * Serves as a type source whose type is a data structure node, reached through a NodeReference
 * held on behalf of a parent node. The reference is either set to a live node through the IDE
 * context's node resolver, or rebuilt from persisted properties by UUID. Class names, source
 * lookup, key changes and kill all go through that reference. Values of this type are
 * ListBasedStruct instances: getPersistentValue turns them into persistent data and createValue
 * rebuilds them from a wrapped property map. getPersistentRepresentation writes the type name
 * together with the reference's own properties.
 */
package com.calnolio.common.ide.data;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datastructure.ListBasedStruct;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Unknown;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.DashboardDataKey;

public class DataStructureTypeSource<T extends AbstractIDENode & IDENodeListener> implements TypeSource {

    /**
     * Key under which the node reference stores and reads its properties; the import constructor
     * and getPersistentRepresentation must use the same key for a save and load round trip.
     */
    public static final String PROPERTY_DATA_STRUCTURE_NODE = "propertyTypeSourceDataStructure";

    private final NodeReference<IDEDataStructureNode> nodeReference;

    /**
     * Builds the source for a live node; the reference is created for the parent first and then
     * pointed at the structure node through the context's resolver.
     */
    public DataStructureTypeSource(IDEContext ideContext, T parent, IDEDataStructureNode structureNode) {
        this.nodeReference = new NodeReference<>(parent);
        this.nodeReference.setNewNode(structureNode, ideContext.getExternalAccessManager().getNodeResolver(), parent);
    }

    /**
     * Restores the source from a parent's persistent properties; the node is looked up by UUID
     * through the import handler under PROPERTY_DATA_STRUCTURE_NODE.
     */
    public DataStructureTypeSource(ImportHandler importHandler, T parent, Map<String, Data> persistentProperties) {
        this.nodeReference = new NodeReference<>(parent);
        this.nodeReference.initByUUID(importHandler, persistentProperties, PROPERTY_DATA_STRUCTURE_NODE, parent);
    }

    @Override
    public String getJavaClassName(NodeResolver nodeResolver) {
        IDEDataStructureNode node = getSource(nodeResolver);
        // Yields null when the reference resolves to no node.
        return node != null ? node.getNodeName().stringValue() : null;
    }

    @Override
    public String getQualifiedJavaClassName(NodeResolver nodeResolver) {
        IDEDataStructureNode node = getSource(nodeResolver);
        // Joins package and node name with a dot, so package "a.b" and name "Foo" give "a.b.Foo";
        // null when unresolved.
        return node != null ? node.getPackageName() + "." + node.getNodeName().stringValue() : null;
    }

    @Override
    public TypeSourceType getType() {
        return TypeSourceType.DATA_STRUCTURE;
    }

    @Override
    public IDEDataStructureNode getSource(NodeResolver nodeResolver) {
        return nodeReference.getNode(nodeResolver);
    }

    @Override
    public boolean hasEqualSource(Object source) {
        // Matches this same instance, the referenced structure node, or a DashboardDataKey the
        // reference points to; every other object gives false.
        if (this == source)
            return true;
        else if (source instanceof IDEDataStructureNode && nodeReference.pointsToNode((IDEDataStructureNode) source))
            return true;
        else if (source instanceof DashboardDataKey && nodeReference.pointsToNode((DashboardDataKey) source))
            return true;

        return false;
    }

    @Override
    public void updateSourceKey(NodeResolver nodeResolver, IDENodeKeyChangeContext keyChange) {
        nodeReference.updateNodeKey(nodeResolver, keyChange);
    }

    @Override
    public void kill(IDEContext ideContext) {
        nodeReference.kill(ideContext.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> propertyMap = new HashMap<>();
        // Stores the source type's enum name next to the reference's properties.
        propertyMap.put("propertyTypeSourceType", Text.valueOf(getType().name()));
        nodeReference.fillPropertiesMap(PROPERTY_DATA_STRUCTURE_NODE, propertyMap);
        return PropertyMapDataUtil.wrapPropertyMap(propertyMap);
    }

    @Override
    public Data getPersistentValue(Object value) {
        // Only ListBasedStruct values are persisted as data; anything else, including null,
        // becomes Unknown.NIL.
        if (value instanceof ListBasedStruct)
            return ((ListBasedStruct) value).toPersistent();

        return Unknown.NIL;
    }

    @Override
    public Object createValue(ImportHandler importHandler, Data persistentValue) {
        // Maps are unwrapped to a property map and rebuilt as a ListBasedStruct; Unknown.NIL turns
        // back into null, matching getPersistentValue; any other data type throws
        // IllegalArgumentException.
        if (persistentValue instanceof ReadableDataMap) {
            return ListBasedStruct.fromPersistent(importHandler, PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap<Text, Data>) persistentValue));
        }
        else if (persistentValue.equals(Unknown.NIL))
            return null;
        else
            throw new IllegalArgumentException("Unsupported persistent value type: " + persistentValue.getDataType());
    }

    @Override
    public Object convertValue(Object oldValue) {
        // This implementation of TypeSource does not support any value conversion
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataStructureTypeSource that = (DataStructureTypeSource) o;
        // Two sources are equal when their node references hold equal content, not only when they
        // are the same reference object.
        return nodeReference.equalsContent(that.nodeReference);
    }

    @Override
    public int hashCode() {
        return nodeReference.hashCode();
    }
}
