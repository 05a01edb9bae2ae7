/*
 * Keeps numbered navigation slots that each point to one node by UUID, with a reverse map so a
 * node's slot is found without scanning. putNode updates both maps together, and
 * loadNavigationPoints rebuilds the reverse map, so each map stays the inverse of the other. Slots
 * resolve to live nodes in the current project and are copied to and from IDEUserSettings.
 */
package com.calnolio.common.ide;

import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NavigationPoints {
    private final IDEContext context;
    private final Map< Integer, UUID > indexToNode = new HashMap<>();
    private final Map< UUID, Integer > nodeToIndex = new HashMap<>();

    NavigationPoints(IDEContext context) {
        this.context = context;
    }

    @Nullable
    IDENode getNode(int index) {
        // An unset slot yields UUID.NIL, so getNode returns null without resolving anything.
        UUID uuid = indexToNode.getOrDefault(index, UUID.NIL);
        if (!uuid.isNIL())
            return NodeResolver.findNodeCurrentProject(context, uuid);

        return null;
    }

    void putNode(int index, @NotNull IDENode node) {
        // Putting a node on the slot it already holds clears that slot: with the node at 3,
        // putNode(3, node) removes both entries and adds nothing back.
        int oldIndex = findIndex(node);
        if (oldIndex != -1) {
            //node already has an index; on the same index the point is removed
            UUID oldNode = indexToNode.remove(index);
            nodeToIndex.remove(node.getUUID());

            if (oldIndex != index) {
                //index is different than old index: move the node to the new index
                indexToNode.remove(oldIndex);
                // oldNode is whichever node held the target slot, so it also loses its reverse
                // entry: with the node at 1 and another node at 4, putNode(4, node) leaves only 4
                // mapped to the node.
                nodeToIndex.remove(oldNode);

                indexToNode.put(index, node.getUUID());
                nodeToIndex.put(node.getUUID(), index);
            }
        } else {
            //node has no index yet
            UUID uuid = indexToNode.put(index, node.getUUID());
            // A node pushed out of this slot loses its reverse entry, so findIndex stops reporting
            // it.
            if (uuid != null)
                nodeToIndex.remove(uuid);

            nodeToIndex.put(node.getUUID(), index);
        }
        this.context.getIDEPanel().refresh();
    }

    int findIndex(@NotNull IDENode node) {
        // A result of -1 means the node holds no slot.
        return nodeToIndex.getOrDefault(node.getUUID(), -1);
    }

    void loadNavigationPoints(IDEUserSettings settings) {
        indexToNode.clear();
        nodeToIndex.clear();

        indexToNode.putAll(settings.getNavigationPoints());
        for (Map.Entry< Integer, UUID > kv : indexToNode.entrySet())
            nodeToIndex.put(kv.getValue(), kv.getKey());
    }

    void storeNavigationPoints(IDEUserSettings settings) {
        Map< Integer, UUID > storedPoints = settings.getNavigationPoints();
        // The settings map is cleared and refilled in place, so slots cleared here are dropped
        // from the stored set too.
        storedPoints.clear();
        storedPoints.putAll(indexToNode);
    }
}
