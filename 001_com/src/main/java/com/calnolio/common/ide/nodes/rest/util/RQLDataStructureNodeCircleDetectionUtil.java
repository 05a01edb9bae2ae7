/*
 * Builds a predicate that checks RQLDataStructureNodes for circular nesting.
 * DataStructureCircleNode adapts a data structure node to the CircleNode form that
 * IDECirclePredicate walks, and its descendants are the structures referenced by its entries under
 * the current user mode.
 */
package com.calnolio.common.ide.nodes.rest.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.rest.datastructure.RQLDataStructureNode;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import calnolio.api.rest.contract.content.DataStructureContentValueType;

import org.jetbrains.annotations.NotNull;

public class RQLDataStructureNodeCircleDetectionUtil {

  private static class DataStructureCircleNode extends AbstractIDECircleNode<RQLDataStructureNode> {

    private final IDEContext context;

    protected DataStructureCircleNode( IDEContext context, @NotNull RQLDataStructureNode innerNode ) {
      super( context.getExternalAccessManager().getNodeResolver(), innerNode );
      this.context = context;
    }

    /**
     * Collects the descendants into a list first, so the iterator reflects the entries at the time
     * of the call. Only entries whose value type is a data structure that references an
     * RQLDataStructureNode become child nodes.
     */
    @Override
    public Iterator<? extends CircleNode> getDescendants() {
      UserMode userMode = context.getUserDefinedConfigurationManager().getUserMode();
      return innerNode.getDataStructureEntries().stream()
        .filter( entry -> entry.getContentValueType() instanceof DataStructureContentValueType
          && ( (DataStructureContentValueType) entry.getIDEContentValueType( userMode ) ).getElement() instanceof RQLDataStructureNode )
        .map( entry ->
          new DataStructureCircleNode(
            context,
            (RQLDataStructureNode) ( (DataStructureContentValueType) entry.getIDEContentValueType( userMode ) ).getElement() )
        )
        .collect( Collectors.toList() )
        .iterator();
    }
  }

  public static Predicate<IDENode> getRQLDataStructureCircleDetectionPredicate( IDEContext context, RQLDataStructureNode nodeToCheck ) {
    Predicate<IDENode> circlePredicate = new IDECirclePredicate<RQLDataStructureNode, RQLDataStructureNode, DataStructureCircleNode>(
      context.getExternalAccessManager().getNodeResolver(),
      nodeToCheck,
      RQLDataStructureNode.class,
      ( resolver, node ) -> new DataStructureCircleNode( context, node )
    );
    // Nodes that are not data structures pass unconditionally; only RQLDataStructureNodes are
    // handed to the circle check.
    return node -> !( node instanceof RQLDataStructureNode ) || circlePredicate.test( node );
  }

}
