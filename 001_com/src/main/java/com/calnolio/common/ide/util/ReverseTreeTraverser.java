package com.calnolio.common.ide.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TreeTraverser implements general tree operations on a certain parent-child-structure, but it
 * does not offer any other methods to perform operations on nodes or their children, even if they are
 * not related.<br>
 * This is a reverse {@link TreeTraverser}, i.e. operations on a child relations of two nodes are
 * implemented, where nested structures of checks for all elements are not required.
 *
 * @param <T> The type that the tree is made of.
 * @see TreeTraverser
 */
@FunctionalInterface
public interface ReverseTreeTraverser<T> {
    /**
     * Returns the parent element of the specified node, or null if the node is the root of he tree.
     *
     * @param node a valid node of the tree.
     * @return the parent node of <code>node</code> matching the type <code>T</code>.
     */
    T getParent(T node);

    /**
     * Checks if all provided nodes are siblings. <i>A sibling of a node is a node which has the
     * same parent.</i>
     *
     * @param nodes nodes to check.
     * @return {@code true} if all provided nodes are siblings, {@code false} otherwise.
     */
    default boolean containsOnlySiblings(List<? extends T> nodes) {
        // An empty list is reported as not siblings.
        if (nodes.isEmpty()) {
            return false;
        }

        T  firstNode   = nodes.get(0);
        if(firstNode == null) return false;
        T  parentOfAll = getParent(firstNode);
        if (parentOfAll == null) {
            // A root or parentless node cannot share a parent, so the whole list fails.
            return false; // parent null can't be sibling of others
        }

        // Includes the first node again, and any null element makes the result false.
        return nodes.stream().allMatch(node -> node != null && parentOfAll.equals(getParent(node)));
    }

    /**
     * Checks if two nodes are relatives or not.<br>
     * <code>p</code> is a relative of <code>c</code> if either <code>p</code> is the parent of <code>c</code> or one of
     * the ancestors of <code>p</code> is the parent of <code>c</code>
     *
     * @param nodes nodes to check.
     * @return {@code true} if nodes are not relatives of each other, {@code false} otherwise.
     */
    default boolean notContainsRelatives(List<? extends T> nodes) {
        // Duplicates collapse here, so a node listed twice is not counted as its own relative.
        Set<T> nodeSet = new HashSet<>(nodes);

        for (T node1 : nodeSet) {
            T parent = getParent(node1);

            // Walks every ancestor up to the root; a cycle in getParent would loop forever.
            while (parent != null) {
                if (nodeSet.contains(parent)) {
                    return false;
                }
                parent = getParent(parent);
            }
        }

        return true;
    }

    /**
     * Returns the ancestor in the hierarchy of type K of a node of type T. If the hierarchy contains several
     * candidates, the nearest is selected. <br>
     * Note that the result with K = T is always the node itself!
     *
     * @param clazz containing the types
     * @param node any node
     * @param <K> class type
     * @return the ancestor or null
     */
    @Nullable
    default <K> K getAncestorOfClass(@NotNull Class<K> clazz, T node) {
        // Starts at the node itself, so a node of type K returns itself; a null node gives null.
        T theParent = node;
        while (theParent != null) {
            if (clazz.isInstance(theParent))
                return clazz.cast(theParent);
            theParent = getParent(theParent);
        }
        return null;
    }
}
