/*
 * Holds what GoToComponentOperation needs: the dashboard context, plus a node reference with the
 * resolver that turns it into a node.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;

import calnolio.api.dashboard.context.DashboardContext;

public class GoToComponentOperationContext
{
   private final DashboardContext dashboardContext;

   private final NodeResolver nodeResolver;

   private final NodeReference<IDENode> nodeReference;


   public GoToComponentOperationContext(DashboardContext dashboardContext, NodeResolver nodeResolver, NodeReference<IDENode> nodeReference)
   {
      this.dashboardContext = dashboardContext;
      this.nodeResolver = nodeResolver;
      this.nodeReference = nodeReference;
   }


   public DashboardContext getDashboardContext()
   {
      return dashboardContext;
   }


   /**
    * Resolves the reference again on each call, and no resolved node is kept.
    */
   public IDENode getTarget()
   {
      return nodeReference.getNode(nodeResolver);
   }
}
