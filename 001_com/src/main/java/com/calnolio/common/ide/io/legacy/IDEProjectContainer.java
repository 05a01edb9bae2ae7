/*
 * Builds a mutable tree of IDENodePropertiesContainer objects from a serialized tree by following
 * each node's "childrenList" IDs recursively from the root ID. Legacy handlers can then add nodes
 * and walk the containers breadth-first, and the result is flattened back into a new
 * IDESerializedTree. The container links, not the "childrenList" property, drive both traversals,
 * while the property keeps the ordered child IDs used when the tree is loaded again.
 */
package com.calnolio.common.ide.io.legacy;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.IDESerializedTree;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Container for all the properties containers of the nodes of an IDE project.
 * <p>
 * The container is used to transform the properties stored in {@link IDESerializedTree} for
 * migration.
 */
public final class IDEProjectContainer
{
    private final IDENodePropertiesContainer rootContainer;

    public IDEProjectContainer(IDESerializedTree serializedTreeData)
    {
        // A null parent makes the root the only container without a parent.
        this.rootContainer = loadNode(serializedTreeData.getRootID(), serializedTreeData, null);
    }

    /**
     * The parent's "childrenList" must be present, since the new ID is appended to it.
     */
    public IDENodePropertiesContainer createNewNode(@NotNull IDENodePropertiesContainer parentContainer,
                                                    NodeID newNodeID)
    {
        IDENodePropertiesContainer newNodeContainer = new IDENodePropertiesContainer(parentContainer, newNodeID);
        // The new container already sits in the parent's children through its constructor;
        // appending its fresh elementID keeps the stored list in step, e.g. [a, b] becomes [a, b,
        // new].
        parentContainer.putValue("childrenList", ReadableDataList.valueOf(IList.ofAll(parentContainer.<ReadableDataList>getValue("childrenList")
                                                                                              .followedBy(ObjectIterable.of(newNodeContainer.getElementID())))));
        return newNodeContainer;
    }

    public void visit(ContainerVisitor visitor)
    {
        Deque<IDENodePropertiesContainer> nodesToProcess = new ArrayDeque<>();
        nodesToProcess.add(this.rootContainer);

        // Breadth-first: for root R with children A and B, and C under A, the order is R, A, B, C.
        while (!nodesToProcess.isEmpty())
        {
            IDENodePropertiesContainer currentNode = nodesToProcess.removeFirst();

            visitor.visitNode(currentNode);

            // Children are queued after the visit, so children the visitor adds to the current
            // node are visited too.
            nodesToProcess.addAll(currentNode.getChildren());
        }
    }

    /**
     * Creates a {@link IDESerializedTree} for the current contents of this properties container.
     */
    public IDESerializedTree createSerializedTree()
    {
        Map<UUID, Map<String, Data>> newSerializedProperties = new HashMap<>();
        Deque<IDENodePropertiesContainer> nodesToProcess = new ArrayDeque<>();
        nodesToProcess.add(this.rootContainer);

        while (!nodesToProcess.isEmpty())
        {
            IDENodePropertiesContainer currentNode = nodesToProcess.removeFirst();

            // Keyed by elementID; a duplicate elementID lets the later container overwrite the
            // earlier one, and the stored map is the container's own map.
            newSerializedProperties.put(currentNode.getValue("elementID"), currentNode.getProperties());

            nodesToProcess.addAll(currentNode.getChildren());
        }
        return new IDESerializedTree(this.rootContainer.getValue("elementID"), newSerializedProperties);
    }

    public IDENodePropertiesContainer getRootPropertiesContainer()
    {
        return rootContainer;
    }

    private IDENodePropertiesContainer loadNode(UUID currentNodeId, IDESerializedTree serializedTreeData,
                                                IDENodePropertiesContainer parentPropertiesContainer)
    {
        // The constructor copies the stored properties and links the container into the parent's
        // children, so the recursion needs no further wiring.
        IDENodePropertiesContainer currentPropertiesContainer = new IDENodePropertiesContainer(parentPropertiesContainer,
                                                                                               currentNodeId,
                                                                                               serializedTreeData);

        ReadableDataList children = currentPropertiesContainer.getValue("childrenList");
        // A missing "childrenList" marks a leaf; each listed ID must have properties in the tree.
        if (children != null)
            for (Object childId : children)
            {
                loadNode((UUID) childId, serializedTreeData, currentPropertiesContainer);
            }
        return currentPropertiesContainer;
    }

    @FunctionalInterface
    public interface ContainerVisitor
    {
        void visitNode(IDENodePropertiesContainer propertiesContainer);
    }
}
