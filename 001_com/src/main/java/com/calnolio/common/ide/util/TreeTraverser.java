package com.calnolio.common.ide.util;

import java.util.Collection;
import java.util.function.Predicate;
import java.util.stream.Stream;

import ln.base_util.Predicates;

import org.jetbrains.annotations.NotNull;

/**
 * A tree traverser is used to traverse a data structure of type T. The number of child element or
 * even their type is not known by this traverser.
 *
 * @param <T> The type that the tree is made of.
 * @see ReverseTreeTraverser
 */
@FunctionalInterface
public interface TreeTraverser<T> {
    /**
     * Returns the children element of the specified node, or an empty list if the node has no
     * children at all.
     *
     * @param node a valid node of the tree.
     * @return all children nodes of <code>node</code> matching the type <code>T</code>.
     */
    @NotNull
    Collection<? extends T> getChildren(@NotNull T node);

    /**
     * Returns the traverser using the {@link TreeTraverser} interface, for the given argument. In some cases, java
     * chooses the wrong type implementation.
     * @param traverser the traverser T.
     * @param <T> the type of the traverser
     * @return the traverser as {@link TreeTraverser}
     */
    static <T> TreeTraverser<T> use(@NotNull TreeTraverser<T> traverser) {
        // Returning the argument unchanged forces the compiler to pick this interface, e.g. for a
        // lambda or method reference that fits more than one.
        return traverser;
    }

    /**
     * Returns all nodes of the subtree having the specified node as root, using pre-order.
     *
     * @param root the root node.
     * @return a pre-ordered stream where the specified node is in the beginning.
     * @see #preOrderStream(Object, Predicate)
     */
    default Stream<T> preOrderStream(@NotNull T root) {
        // Recursive and lazy per child; very deep trees can overflow the stack on consumption, and
        // cycles never end.
        return Stream.concat(Stream.of(root), getChildren(root).stream().flatMap(this::preOrderStream));
    }

    /**
     * Returns the stream of pre-ordered nodes starting with the root elements which are matching a certain filter.
     * Descendants of elements which are not matching will be excluded.<br>
     * Note, if there are multiple root keys, use a stream and map the rootKeys to this method.
     * @param root        the root
     * @param filter      the filter
     * @param acceptChild if <code>false</code> the pre-order ignores children that do not conform to the filter.
     * @return the stream from root conforming to -filter-
     */
    default Stream<T> preOrderStream(@NotNull T root, @NotNull Predicate<T> filter, boolean acceptChild) {
        // A failing node ends its branch: with acceptChild it is still emitted but its children
        // are not, otherwise it is dropped.
        if (!filter.test(root))
            return acceptChild ? Stream.of(root) : Stream.empty();
        return Stream.concat(Stream.of(root), getChildren(root).stream().flatMap(child -> preOrderStream(child, filter,
                acceptChild)));
    }

    /**
     * Calls {@link #preOrderStream(Object, Predicate, boolean)} with <code>acceptChild=false</code>
     *
     * @param rootKey the rootKey
     * @param filter the filter
     * @return the pre ordered stream
     */
    default Stream<T> preOrderStream(@NotNull T rootKey, @NotNull Predicate<T> filter) {
        // Failing nodes are dropped together with their whole subtree.
        return preOrderStream(rootKey, filter, false);
    }

    /**
     * Calls the {@link #getChildren(Object)} with the typed root K, applies filter instances for given class K and
     * maps a flow of instances of type K
     *
     * @param root  the root
     * @param clazz the class K
     * @param <K>   the subtype of T
     * @return the stream
     */
    default <K extends T> Stream<K> preOrderStream(@NotNull K root, @NotNull Class<K> clazz) {
        // The root is emitted without a class check; children not of type K are dropped along with
        // their descendants, even if those descendants are K.
        return Stream.concat(Stream.of(root),
                getChildren(root).stream()
                                 .filter(Predicates.isInstance(clazz))
                                 .map(clazz::cast)
                                 .flatMap(child -> preOrderStream(child, clazz))
        );
    }
}
