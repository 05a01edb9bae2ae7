/*
 * Adapts DOM nodes to the search structure interface. Parent and child lookups go straight to the
 * node. getNode maps a null object to the container node and casts any other object to a DOM node.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.util.search.SearchStructureManager;

import java.util.List;

public abstract class AbstractDOMSearchStructureManager implements
		SearchStructureManager<AbstractDOMNode> {

	public AbstractDOMSearchStructureManager() {}

	@Override
	public final AbstractDOMNode getNode(Object obj, AbstractDOMNode containerNode) {
		if (obj == null) {
			return containerNode;
		}
		return (AbstractDOMNode) obj;
	}

	@Override
	public final AbstractDOMNode getParent(AbstractDOMNode node) {
		return node.getParent();
	}

	@Override
	public final List<AbstractDOMNode> getChildren(AbstractDOMNode node) {
		return node.getChildren();
	}
}
