package com.calnolio.common.ide.io.legacy;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.util.InternalIDEUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container for the properties of a node and the children containers of this node container.
 * <p>
 * This is basically an adjacency list with additional properties as value and parent-child
 * relationships that can be navigated from the parent containers to the children ones.
 * <p>
 * Within {@link IDENodeLegacyHandler}, this class is used to navigate the tree structure more
 * easily while executing the legacy handlers.
 */
public final class IDENodePropertiesContainer
{
    /**
     * Only updated through setParentContainer, so the children list and the parent link stay in
     * step.
     */
    private final List<IDENodePropertiesContainer> children = new ArrayList<>();
    private final Map<String, Data> properties;
    private IDENodePropertiesContainer parentContainer;

    /**
     * Create a container from the data stored in the {@link IDESerializedTree} instance
     * identified by the given {@link UUID}.
     * <p>
     * Used for migrating a node from a serialized tree from an older version.
     *
     * @param parentContainer    The parent container, i.e. container of the parent properties
     * @param nodeID             The {@link UUID} under which the properties of the current node are
     *                           stored in the serialized tree
     * @param serializedTreeData The serialized tree
     */
    public IDENodePropertiesContainer(IDENodePropertiesContainer parentContainer, UUID nodeID, IDESerializedTree serializedTreeData)
    {
        // The node's properties are copied, so changes made during migration do not touch the
        // source tree; a UUID missing from the tree makes HashMap throw NullPointerException.
        this(parentContainer, new HashMap<>(serializedTreeData.getSerializedProperties().get(nodeID)));
    }

    /**
     * Create a container for a new node with default properties, i.e. the node meta info service
     * default values.
     * <p>
     * Used for adding a node to the migrated tree for the current version.
     *
     * @param parentContainer The container of the parent of the new node
     * @param newNodeID       The {@link NodeID} of the new node
     */
    public IDENodePropertiesContainer(IDENodePropertiesContainer parentContainer, NodeID newNodeID)
    {
        // The delegate constructor runs first with an empty map, and the default properties are
        // filled in afterwards.
        this(parentContainer, new HashMap<>());

        IDENodeMetaInfo metaInfo = IDENodeMetaInfo.getNodeMetaInfo(newNodeID);
        // Underscores are removed from the Java identifier made from the type name to give the
        // default node name.
        Identifier nodeName = Identifier.valueOf(InternalIDEUtil.convertToJavaIdentifier(metaInfo.getFormattedNodeTypeName())
                                                         .replace("_", ""));

        // The node ID is stored under properties keyed by "metaInfoID".
        newNodeID.fillPropertiesMap(this.properties, "metaInfoID");
        // Each new node receives a fresh UUID; its parent's childrenList is not updated here.
        this.putValue("elementID", DataUtils.createUUID());
        this.putValue("name", nodeName);
        this.putValue("showChildrenInExplorer", Bool.TRUE);
        this.putValue("visibility", Text.valueOf(Visibility.PUBLIC.name()));
        this.putValue("symbol", metaInfo.getDefaultNodeSymbol());
        this.putValue("resourceID", metaInfo.getDefaultRowFormat());
        this.putValue("description", Binary.NIL);
        this.putValue("childrenList", ReadableDataList.valueOf(IList.of()));
        this.putValue("referencingNodesSet", ReadableDataList.valueOf(IList.of()));
    }

    private IDENodePropertiesContainer(IDENodePropertiesContainer parentContainer, Map<String, Data> properties)
    {
        this.properties = properties;
        // The legacy ID is migrated before the node is linked to its parent, so a type lookup
        // always sees the node ID form.
        this.migrateMetaInfoID();
        this.setParentContainer(parentContainer);
    }

    public IDENodePropertiesContainer getParentContainer()
    {
        return parentContainer;
    }

    /**
     * Properly set the parent container and add this container to the parent container's children
     * list.
     *
     * @param parentContainer The parent container to set
     */
    public void setParentContainer(IDENodePropertiesContainer parentContainer)
    {
        // remove the container from the children of the current parent & set new parent
        if (this.parentContainer != null)
            this.parentContainer.getChildren().remove(this);
        // The same container never sits in two children lists, because it is first removed from
        // the old parent.
        this.parentContainer = parentContainer;
        // add this container to the children list of the new parent
        if (this.parentContainer != null)
            parentContainer.getChildren().add(this);
    }

    /**
     * Creates a copy of the properties of this node.
     * <p>
     * No parent or children are set for the copy - it will be a totally separate container.
     */
    public IDENodePropertiesContainer createCopy()
    {
        // The properties map is copied one level deep; the Data values inside it are shared.
        return new IDENodePropertiesContainer(null, new HashMap<>(properties));
    }

    public void removeNode(UUID nodeId)
    {
        // Both the container children and the childrenList property are updated so that loading
        // and serializing stay consistent.
        children.removeIf(container -> container.getElementID().equals(nodeId));
        ReadableDataList childrenList = getValue("childrenList");
        // This assertion expects the node to have a childrenList; with assertions disabled, a node
        // without one throws NullPointerException on the filter call.
        assert childrenList != null;
        putValue("childrenList", ReadableDataList.valueOf(IList.ofAll(childrenList.filter(id -> !id.equals(nodeId)))));
    }

    public void putValue(String propertyName, Data value)
    {
        this.properties.put(propertyName, value);
    }

    public @Nullable
    <T extends Data> T getValue(String propertyName)
    {
        //noinspection unchecked
        return (T) this.properties.get(propertyName);
    }

    public @Nullable
    <T extends Data> T removeValue(String property)
    {
        //noinspection unchecked
        return (T) this.properties.remove(property);
    }

    /* ACCESSORS */

    public UUID getElementID()
    {
        return this.getValue("elementID");
    }

    public NodeID getNodeMetaInfoID()
    {
        // The assertion fails when the metaInfoID properties are missing.
        NodeID result = IDENodeHelper.initByPropertiesMap(this.properties, "metaInfoID");
        assert result != null;
        return result;
    }

    public void replaceNodeID(NodeID id)
    {
        id.fillPropertiesMap(this.properties, "metaInfoID");
    }

    public @NotNull
    List<IDENodePropertiesContainer> getChildren()
    {
        return children;
    }

    Map<String, Data> getProperties()
    {
        return properties;
    }

    // replaces a legacy integer meta info ID by the corresponding node ID properties
    private void migrateMetaInfoID()
    {
        if (this.properties.containsKey("metaInfoID"))
        {
            // The legacy value must be an Int32; any other type throws ClassCastException.
            int oldNodeCode = ((Int32) this.properties.remove("metaInfoID")).intValue();
            NodeID newNodeID = IDENodeHelper.createLegacyNodeID(oldNodeCode);
            newNodeID.fillPropertiesMap(this.properties, "metaInfoID");
        }
    }
}
