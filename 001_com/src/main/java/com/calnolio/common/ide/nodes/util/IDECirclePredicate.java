/*
 * Accepts an IDENode unless linking it under a fixed node would close a cycle. For an element of
 * nodeClass it wraps the element with the given constructor, sets a wrapper of the fixed node on
 * top whose only descendant is that element, and runs CircleDetection from there. Elements of
 * other classes pass unchecked.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.util.circle.CircleDetection;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.Iterator;
import java.util.function.Predicate;

import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

public class IDECirclePredicate<S extends IDENode, T extends IDENode, C extends AbstractIDECircleNode<T>> implements Predicate<IDENode> {

	/**
	 * Root of the probe graph: it reports exactly one descendant, the wrapped candidate, so
	 * detection walks from the fixed node into the candidate's own descendants.
	 */
	private static class WrappedCircleNode<T extends IDENode, E extends AbstractIDECircleNode<?>> extends AbstractIDECircleNode<T> {

		private final E child;
		
		private WrappedCircleNode(NodeResolver nodeResolver, @NotNull T node, E child) {
			super(nodeResolver, node);
			this.child = child;
		}

		@Override
		public Iterator<? extends CircleNode> getDescendants() {
			return IteratorUtil.getSingleIterator(child);
		}
		
	}
	
	private final NodeResolver nodeResolver;
	
	private final S node;
	
	private final Class<T> nodeClass;
	private final AbstractIDECircleNode.CircleNodeConstructor<T, C> circleNodeConstructor;
	
	public IDECirclePredicate(NodeResolver nodeResolver, S node, Class<T> nodeClass, AbstractIDECircleNode.CircleNodeConstructor<T, C> circleNodeConstructor) {
		this.nodeResolver = nodeResolver;
		this.node = node;
		this.nodeClass = nodeClass;
		this.circleNodeConstructor = circleNodeConstructor;
	}

	@Override
	public final boolean test(IDENode element) {
		
		// isAssignableFrom admits subclasses of nodeClass as well, and element must be non-null
		// because getClass is called on it.
		if (nodeClass.isAssignableFrom(element.getClass())) {
			WrappedCircleNode<S, ? extends AbstractIDECircleNode<?>> threadNode = new WrappedCircleNode<S, C>(nodeResolver, node, circleNodeConstructor.createCircleNode(nodeResolver, nodeClass.cast(element)));
			return ! new CircleDetection(threadNode).detect();
		}
		return true;
	}

}
