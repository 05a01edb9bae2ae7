/*
 * Shared defaults for regular and calculated dimension elements: finding the owning dimension by
 * walking up the parents, telling the calculated kind apart, and listing the child elements as
 * descendants for CircleNode traversal.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.Iterator;
import java.util.List;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;

/**
 * Common interface for {@link DimensionElementElement} and {@link CalculatedDimensionElementElement}
 */
public interface DimensionElementElementInterface extends CircleNode, DOMNode {

    @Override
    UUID getElementID();

    @Override
    AbstractDOMNode getParent();

    /**
     * A dimension returns itself. Any other node climbs parents past folders and other nodes to
     * the nearest DimensionElement, so an element inside a folder inside a dimension returns that
     * dimension; null results if none is reached.
     */
    default DimensionElement getParentDimension() {
        if (this instanceof DimensionElement) {
            return (DimensionElement) this;
        }
        AbstractDOMNode parent = getParent();
        while (parent != null && !(parent instanceof DimensionElement)) {
            parent = parent.getParent();
        }
        return (DimensionElement) parent;
    }

    default boolean isCalculated() {
        return this instanceof CalculatedDimensionElementElement;
    }

    @Override
    List<AbstractDOMNode> getChildren();

    /**
     * Yields only direct children that implement this interface; other children map to null and
     * are skipped, and grandchildren are not visited here.
     */
    default Iterator<? extends CircleNode> getDescendants() {
        return new IteratorUtil.TypeFilterIterator<DimensionElementElementInterface, AbstractDOMNode>(getChildren().iterator()) {
            @Override
            public DimensionElementElementInterface filter(AbstractDOMNode node) {
                return (node instanceof DimensionElementElementInterface)
                        ? (DimensionElementElementInterface) node : null;
            }
        };
    }
}
