/*
 * Wraps a layoutable IDE node as a CircleNode whose descendants are the layoutable nodes it
 * contains. For a stage node, the only descendant is its initial scene, or there are none if no
 * scene is set. For any other node, the descendants are its dashboard children of type
 * AbstractLayoutableIDENode. Each descendant is wrapped in a new UINodeCircleNode, so a traversal
 * can keep descending.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.AbstractStageNode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.Iterator;

import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A circular structure for the IDE that is defined by the nodes that are children of the layout box.
 */
public class UINodeCircleNode extends AbstractIDECircleNode<AbstractLayoutableIDENode> {
    /**
     * The resolver is kept so that getDescendants can look up the initial scene and the dashboard
     * children.
     */
    private final NodeResolver resolver;

    public UINodeCircleNode(NodeResolver resolver, @NotNull AbstractLayoutableIDENode innerNode) {
        super(resolver, innerNode);

        this.resolver = resolver;
    }

    @Override
    public Iterator<? extends CircleNode> getDescendants() {
        // Stage nodes are checked first and never reach the dashboard-children branch below.
        if (innerNode instanceof AbstractStageNode) {
            AbstractStageNode stageNode = (AbstractStageNode) innerNode;
            // A null initial scene yields an empty iterator rather than a null element.
            IDESceneNode childNode = stageNode.getLayoutConfiguration().getInitialSceneNode(resolver);
            return childNode == null ? IteratorUtil.getEmptyIterator() :
                    IteratorUtil.getSingleIterator(new UINodeCircleNode(resolver, childNode));
        }

        // Children that are not AbstractLayoutableIDENode are dropped, so the traversal only
        // continues through layoutable nodes; the wrappers are created lazily as the iterator
        // advances.
        return innerNode.getDashboardChildren(resolver).stream()
                .filter(AbstractLayoutableIDENode.class::isInstance)
                .map(node -> new UINodeCircleNode(resolver, (AbstractLayoutableIDENode) node))
                .iterator();
    }
}
