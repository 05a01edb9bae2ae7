package com.calnolio.common.ide.io.legacy;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of the {@link IDEProjectLegacyHandler} interface which allows registering
 * {@link IDENodeLegacyHandler}s both for each node type as well as global handlers that will get
 * passed every node.
 * <p>
 * The nodes are visited breadth-first starting at the root. For each node, the global handlers are
 * called first in registration order, followed by the handlers registered for the node's type.
 * For upgrading, the node type handlers are called in registration order; for downgrading, they
 * are called in reverse registration order.
 *
 * @see #registerGlobalIDENodeLegacyHandler(IDENodeLegacyHandler)
 * @see #registerIDENodeLegacyHandler(NodeID, IDENodeLegacyHandler)
 */
public class DefaultIDEProjectLegacyHandler implements IDEProjectLegacyHandler
{
    /**
     * Kept in registration order; these run for every node before any type-specific handler.
     */
    private final List<IDENodeLegacyHandler> globalNodeHandlers = new ArrayList<>();

    /**
     * A LinkedHashMap keeps node types in the order they were first registered; each list holds
     * that type's handlers in registration order.
     */
    private final Map<NodeID, List<IDENodeLegacyHandler>> nodeHandlersById = new LinkedHashMap<>();

    /**
     * One context per instance, shared by every handler registered here.
     */
    private final IDEProjectLegacyContext projectContext = new IDEProjectLegacyContext();

    /**
     * Registers the given {@link IDENodeLegacyHandler} as global handler.
     * <p>
     * Any global handler will get executed for every node in the given project.
     *
     * @param legacyHandler The handler to register as global handler
     */
    public void registerGlobalIDENodeLegacyHandler(@NotNull IDENodeLegacyHandler legacyHandler)
    {
        this.globalNodeHandlers.add(legacyHandler);
    }

    /**
     * Registers the given {@link IDENodeLegacyHandler} to execute for a node matching the given
     * {@link NodeID}.
     *
     * @param nodeTypeId    The {@link NodeID} of the node type for which the handler is to be
     *                      registered
     * @param legacyHandler The handler to register
     */
    public void registerIDENodeLegacyHandler(@NotNull NodeID nodeTypeId, @NotNull IDENodeLegacyHandler legacyHandler)
    {
        // Several handlers may be registered for one type; registering the same handler twice
        // makes it run twice.
        this.nodeHandlersById.computeIfAbsent(nodeTypeId, id -> new ArrayList<>()).add(legacyHandler);
    }

    @Override
    public void convertToNextVersion(@NotNull IDEProjectContainer container)
    {
        forEachNode(container,
                    (legacyHandler, propertiesContainer) -> legacyHandler.convertToNextVersion(propertiesContainer, container),
                    List::iterator);
    }

    @Override
    public void convertToPreviousVersion(@NotNull IDEProjectContainer container)
    {
        forEachNode(container,
                    (legacyHandler, propertiesContainer) -> legacyHandler.convertToPreviousVersion(propertiesContainer, container),
                    IteratorUtil.ReverseIterator::new);
    }

    /**
     * Wraps the given {@link IDENodeLegacyHandler} in an {@link IDENodeLegacyHandler} that
     * delegates upgrading to the given handler and does nothing on downgrading.
     *
     * @param wrappedHandler The handler to wrap
     * @return The handler that wraps the given handler
     */
    public final IDENodeLegacyHandler createSameVersionLegacyHandler(IDENodeLegacyHandler wrappedHandler)
    {
        // An always-true predicate gives upgrade-only behaviour; downgrading is ignored by the
        // wrapper.
        return new PredicateGuardedLegacyHandler(wrappedHandler, nodeContainer -> true);
    }

    /**
     * Wraps the given {@link IDENodeLegacyHandler} in an {@link IDENodeLegacyHandler} that
     * delegates upgrading to the given handler only if the given {@link Predicate} is met and does
     * nothing on downgrading.
     *
     * @param wrappedHandler The handler to wrap
     * @param guardCondition The condition a node container has to meet to be upgraded
     * @return The handler that wraps the given handler
     */
    public final IDENodeLegacyHandler createSameVersionLegacyHandler(IDENodeLegacyHandler wrappedHandler,
                                                                     Predicate<IDENodePropertiesContainer> guardCondition)
    {
        return new PredicateGuardedLegacyHandler(wrappedHandler, guardCondition);
    }

    /**
     * Returns the {@link IDEProjectLegacyContext} associated with this handler.
     * <p>
     * The returned context is unique to the {@link DefaultIDEProjectLegacyHandler} instance and
     * all the handlers contained therein.
     *
     * @return The legacy context
     */
    public final IDEProjectLegacyContext getProjectLegacyContext()
    {
        return this.projectContext;
    }

    private void forEachNode(IDEProjectContainer container,
                             BiConsumer<IDENodeLegacyHandler, IDENodePropertiesContainer> nodeActionConsumer,
                             Function<List<IDENodeLegacyHandler>, Iterator<IDENodeLegacyHandler>> handlerIteratorFunction)
    {
        Deque<IDENodePropertiesContainer> nodesToProcess = new ArrayDeque<>();
        // Processing starts at the root and goes breadth-first through the tree.
        nodesToProcess.add(container.getRootPropertiesContainer());

        while (!nodesToProcess.isEmpty())
        {
            IDENodePropertiesContainer currentNode = nodesToProcess.removeFirst();

            for (IDENodeLegacyHandler globalNodeHandler : this.globalNodeHandlers)
            {
                // Global handlers always run forward, in registration order, even when
                // downgrading.
                nodeActionConsumer.accept(globalNodeHandler, currentNode);
            }
            // The type is read after the global handlers run, so a global handler that replaces
            // the node ID changes which type handlers run.
            NodeID nodeMetaInfoId = currentNode.getNodeMetaInfoID();

            if (this.nodeHandlersById.containsKey(nodeMetaInfoId))
            {
                List<IDENodeLegacyHandler> nodeHandlers = this.nodeHandlersById.get(nodeMetaInfoId);
                Iterator<IDENodeLegacyHandler> nodeHandlerIterator = handlerIteratorFunction.apply(nodeHandlers);
                while (nodeHandlerIterator.hasNext())
                {
                    nodeActionConsumer.accept(nodeHandlerIterator.next(), currentNode);
                }
            }
            // Children are read only after every handler has run, so children that handlers add or
            // remove on this node are taken into account.
            nodesToProcess.addAll(currentNode.getChildren());
        }
    }

    private static class PredicateGuardedLegacyHandler implements IDENodeLegacyHandler
    {
        private final IDENodeLegacyHandler handler;
        private final Predicate<IDENodePropertiesContainer> predicate;

        private PredicateGuardedLegacyHandler(IDENodeLegacyHandler wrappedHandler, Predicate<IDENodePropertiesContainer> nodeContainerPredicate)
        {
            this.handler = wrappedHandler;
            this.predicate = nodeContainerPredicate;
        }

        @Override
        public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
        {
            // When the predicate fails, the node is left unchanged.
            if (this.predicate.test(container))
            {
                this.handler.convertToNextVersion(container, projectContainer);
            }
        }

        // downgrading is not supported
        @Override
        public void convertToPreviousVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
        {
        }
    }

}
