/*
 * Tree of groups used to organize node creation, rooted at the static ROOT_GROUP. Each group takes
 * a unique, increasing id from a shared atomic counter when constructed, and equality, hashing and
 * ordering all use that id, so two groups with the same key and name stay distinct and sort by
 * creation. Groups are attached with addChild, which sets the parent once and derives the depth
 * from it, and getOrCreateChildGroup reuses a child with a matching key. getParentElements walks
 * the parent links up to, but not including, the root.
 */
package com.calnolio.common.ide.nodes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A group in the hierarchy used to organize node creation.
 */
public final class NodeCreationGroup implements Comparable<NodeCreationGroup> {

    /**
     * Declared before ROOT_GROUP so it is initialized first, which gives the root id 0.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();

    public static final NodeCreationGroup ROOT_GROUP = new NodeCreationGroup(UIName.NIL, "_ROOT_");

    private final int id;
    private final List<NodeCreationGroup> children;
    private final String key;
    /**
     * null until the group is added to a parent
     */
    private NodeCreationGroup parent;
    /**
     * 1 for top-level categories, 2 for subcategories, ...
     */
    private int depth;
    private final UIName uiName;


    public NodeCreationGroup(UIName displayName, String key) {
        this.children = new ArrayList<>();
        this.id = idCounter.getAndIncrement();
        this.uiName = displayName;
        this.key = key;
    }

    public NodeCreationGroup getParent() {
        return parent;
    }

    public UIName getUIName() {
        return uiName;
    }

    private void setParent(@NotNull NodeCreationGroup parent) {
        // A group can be attached only once; with assertions enabled a second addChild of the same
        // group fails here.
        assert this.parent == null;
        this.parent = parent;
        // Example: root depth 0, its child 1, grandchild 2. Depth is fixed when attaching, so
        // children added to a group before that group is attached keep depths computed from its
        // old depth.
        this.depth = parent.depth + 1;
    }

    public @NotNull List<NodeCreationGroup> getChildren() {
        // Read-only view that still reflects later additions.
        return Collections.unmodifiableList(children);
    }

    /**
     * Returns a child element if one is already existing. Otherwise creates a new child element.
     */
    public @Nullable NodeCreationGroup getOrCreateChildGroup(String key, UIName name) {
        for (NodeCreationGroup node: children) {
            // Only the key is compared; the name argument is used just when a new child is
            // created.
            if (node.key.equals(key)) {
                return node;
            }
        }

        NodeCreationGroup result = new NodeCreationGroup(name, key);
        addChild(result);
        return result;
    }

    public int getDepth() {
        return depth;
    }


    /**
     * Returns the parents of this group, outermost first, without the root group.
     */
    public @NotNull Deque<NodeCreationGroup> getParentElements() {
        Deque<NodeCreationGroup> parentDeque = new ArrayDeque<>();

        NodeCreationGroup parent = getParent();
        // Stops at the root or at a detached group; example: for root, A, B, C,
        // C.getParentElements() yields A then B.
        while (parent != ROOT_GROUP && parent != null) {
            parentDeque.addFirst(parent);
            parent = parent.getParent();
        }

        return parentDeque;
    }

    public void addChild(@NotNull NodeCreationGroup nodeCreationGroup) {
        // setParent runs first, so a failed assertion leaves the children list unchanged.
        nodeCreationGroup.setParent(this);
        this.children.add(nodeCreationGroup);
    }

    @Override
    public int compareTo(@NotNull NodeCreationGroup nodeCreationGroup) {
        // Orders groups by creation, since ids increase with each construction.
        return Integer.compare(id, nodeCreationGroup.id);
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NodeCreationGroup && ((NodeCreationGroup) obj).id == this.id;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString((Data) uiName);
    }
}
