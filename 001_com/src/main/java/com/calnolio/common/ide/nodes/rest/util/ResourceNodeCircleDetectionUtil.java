/*
 * Builds a predicate that checks RQLInterfaceNodes for cycles in their base interface chains.
 * InterfaceCircleNode adapts an interface node for IDECirclePredicate and gives its resolved base
 * interfaces as descendants.
 */
package com.calnolio.common.ide.nodes.rest.util;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ResourceNodeCircleDetectionUtil {

  public static Predicate<IDENode> getResourceCircleDetectionPredicate( NodeResolver nodeResolver, RQLInterfaceNode nodeToCheck ) {
    // InterfaceCircleNode::new is the factory the predicate uses to wrap each node it visits.
    return new IDECirclePredicate<>( nodeResolver, nodeToCheck, RQLInterfaceNode.class, InterfaceCircleNode::new );
  }

  private static class InterfaceCircleNode extends AbstractIDECircleNode<RQLInterfaceNode> {

    protected InterfaceCircleNode( NodeResolver nodeResolver, @NotNull RQLInterfaceNode innerNode ) {
      super( nodeResolver, innerNode );
    }

    @Override
    public Iterator<? extends CircleNode> getDescendants() {
      // Resolves each base interface reference through the resolver and collects them first, so
      // the iterator reflects the base interfaces at the time of the call.
      return innerNode.getBaseInterfaces().stream()
        .map( nodeRef -> nodeRef.getNode( nodeResolver ) )
        .map( node -> new InterfaceCircleNode( nodeResolver, node ) )
        .collect( Collectors.toList() ).iterator();
    }
  }

}
