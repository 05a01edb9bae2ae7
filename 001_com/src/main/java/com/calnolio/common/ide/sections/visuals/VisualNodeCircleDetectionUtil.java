/*
 * Detects cycles in the nesting of visual nodes. The public factory passes the resolver, the start
 * node, the node class and a wrapper constructor to IDECirclePredicate. The wrapper supplies the
 * graph edges: a node's descendants are its semantic children that are themselves containers, so
 * only container-to-container paths can close a cycle.
 */
package com.calnolio.common.ide.sections.visuals;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.ContainerVisualNode;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Utility for circle detection of all {@link VisualIDENode visual nodes}.
 */
public class VisualNodeCircleDetectionUtil {

    /**
     * Only static members are used, so instances are never needed.
     */
    private VisualNodeCircleDetectionUtil() {
        // private
    }

    /**
     * Returns a circle-detection predicate for all visual-nodes.
     *
     * @param nodeResolver
     *            the resolver
     * @param node
     *            the visual node
     * @return the predicate
     */
    public static Predicate<IDENode> getVisualCircleDetectionPredicate(NodeResolver nodeResolver,
            VisualIDENode<?, ?> node) {
        // CircleDetectionNode::new serves as the factory that wraps each visual node together with
        // the resolver.
        return new IDECirclePredicate<>(nodeResolver, node, VisualIDENode.class,
                CircleDetectionNode::new);
    }

    private static class CircleDetectionNode extends AbstractIDECircleNode<VisualIDENode> {

        protected CircleDetectionNode(NodeResolver nodeResolver, @NotNull VisualIDENode node) {
            super(nodeResolver, node);
        }

        @Override
        public Iterator<? extends CircleNode> getDescendants() {

            // A node that is not a container has no descendants, so the walk stops there.
            if (innerNode instanceof ContainerVisualNode) {
                // Non-container children are filtered out because they cannot nest further nodes.
                // The list is collected eagerly, so the iterator walks a snapshot of the children
                // taken when it is called.
                return ((ContainerVisualNode) innerNode).getSemanticChildren(nodeResolver).stream()
                        .filter(ContainerVisualNode.class::isInstance)
                        .map(node -> new CircleDetectionNode(nodeResolver,
                                node))
                        .collect(Collectors.toList()).iterator();
            }

            return Collections.emptyIterator();
        }

    }

}
