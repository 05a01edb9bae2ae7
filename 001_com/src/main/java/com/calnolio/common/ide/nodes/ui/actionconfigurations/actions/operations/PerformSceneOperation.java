/*
 * Switches a dashboard stage to a scene node. The context supplies the stage, the scene and a
 * history mode. resolveHistoryType maps that mode onto the stage's own history type before
 * setScene is called.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.common.ide.nodes.ui.elements.SceneNode;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class PerformSceneOperation
{
   @NotNull
   private final PerformSceneOperationContext context;


   public static void execute(@NotNull PerformSceneOperationContext context)
   {
      new PerformSceneOperation(context).perform();
   }


   private PerformSceneOperation(@NotNull PerformSceneOperationContext context)
   {
      this.context = context;
   }


   private void perform()
   {
      final DashboardContext dashboardContext = context.getDashboardContext();
      final DashboardStage stage = context.getStage();
      final SceneNode<? extends SceneConfiguration> sceneNode = context.getSceneNode();
      // A null stage makes the operation a no-op, and the history type is then never resolved.
      if (stage != null)
         stage.setScene(dashboardContext, sceneNode, resolveHistoryType());
   }


   /**
    * NONE and ADD_SCENE map directly. REPLACE_SCENE becomes CLEAR_AND_SET when the clear flag is
    * set and REPLACE otherwise, so the flag has no effect for the other modes. Any other value
    * throws IllegalStateException.
    */
   private DashboardStage.SceneHistoryType resolveHistoryType()
   {
      switch (context.getHistoryType())
      {
         case NONE:
            return DashboardStage.SceneHistoryType.NONE;
         case ADD_SCENE:
            return DashboardStage.SceneHistoryType.ADD;
         case REPLACE_SCENE:
            return context.isClearHistory() ?
               DashboardStage.SceneHistoryType.CLEAR_AND_SET :
               DashboardStage.SceneHistoryType.REPLACE;
         default:
            throw new IllegalStateException("Unhandled HistoryType: " + context.getHistoryType());
      }
   }
}
