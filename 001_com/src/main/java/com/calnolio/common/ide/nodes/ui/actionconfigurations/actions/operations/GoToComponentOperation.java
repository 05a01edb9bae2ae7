/*
 * Navigates the main dashboard stage to the scene that contains a target node. The target is
 * resolved from the context, and its parent chain is walked up to the nearest IDESceneNode. That
 * scene is then set without adding a history entry.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;

import calnolio.api.dashboard.DashboardStage;

public class GoToComponentOperation
{
   private final GoToComponentOperationContext context;


   public static void execute(GoToComponentOperationContext context)
   {
      new GoToComponentOperation(context).navigateToTarget();
   }


   private GoToComponentOperation(GoToComponentOperationContext context)
   {
      this.context = context;
   }


   private void navigateToTarget()
   {
      IDENode target = context.getTarget();
      DashboardStage mainStage = context.getDashboardContext().getDashboardStageHandler().getMainStage();
      // Without a main stage nothing happens.
      if (mainStage != null)
      {
         mainStage.setScene(context.getDashboardContext(), findSceneNode(target), DashboardStage.SceneHistoryType.NONE);
      }
   }


   /**
    * Returns the node itself when it is already a scene node, or null when the parent chain runs
    * out first.
    */
   private static IDESceneNode findSceneNode(IDENode node)
   {
      while (node != null && !(node instanceof IDESceneNode))
      {
         node = node.getParent();
      }
      return (IDESceneNode)node;
   }
}
