/*
 * Base for circle-detection nodes that each wrap one IDENode and carry the NodeResolver, so
 * subclasses can wrap child nodes of the same kind when they list descendants. Two wrappers are
 * equal exactly when their inner nodes are equal, whatever their subclass.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.Iterator;

import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractIDECircleNode <T extends IDENode> implements CircleNode {
	
	/**
	 * Creates the wrapper for one child node; getSingleOrEmptyIterator and IDECirclePredicate call
	 * it with the shared resolver.
	 */
	@FunctionalInterface
	public interface CircleNodeConstructor<T extends IDENode, N extends AbstractIDECircleNode<T>> {
		
		N createCircleNode(NodeResolver nodeResolver, T element);
		
	}

	protected final NodeResolver nodeResolver;
	
	protected @NotNull final T innerNode;
	
	protected AbstractIDECircleNode(NodeResolver nodeResolver, @NotNull T innerNode) {
		this.nodeResolver = nodeResolver;
		this.innerNode = innerNode;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		// Any subclass passes this test, so wrappers of different subclasses around the same inner
		// node count as equal, and hashCode follows the same rule.
		if (obj == null || ! (obj instanceof AbstractIDECircleNode)) {
			return false;
		}
		
		AbstractIDECircleNode<?> other = (AbstractIDECircleNode<?>) obj;
		
		if (!innerNode.equals(other.innerNode)) {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		return innerNode.hashCode();
	}

	protected final <E extends IDENode, C extends AbstractIDECircleNode<E>> Iterator<? extends CircleNode> getSingleOrEmptyIterator(
			@Nullable E element, @NotNull CircleNodeConstructor<E, C> circleNodeConstructor) {
		
		// A null child gives an empty iterator rather than a wrapper, so a missing reference adds
		// no descendant.
		if (element != null) {
			C circleNode = circleNodeConstructor.createCircleNode(nodeResolver, element);
			
			return IteratorUtil.getSingleIterator(circleNode);
		}else {
			return IteratorUtil.getEmptyIterator();
		}
	}
	
}
