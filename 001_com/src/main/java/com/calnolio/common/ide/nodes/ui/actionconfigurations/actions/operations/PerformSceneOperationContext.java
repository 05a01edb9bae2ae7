/*
 * Immutable input for PerformSceneOperation. It carries the dashboard context, the target scene
 * node, a stage data delegate, the optional stage to change, the history mode and a flag that
 * clears history. The getters are package-private, so only code in this package reads them.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.StageDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PerformSceneOperationContext
{
   private final DashboardContext dashboardContext;

   private final SceneNode<? extends SceneConfiguration> sceneNode;

   private final StageDataContainerDelegate stageDataDelegate;

   /**
    * May be null, and PerformSceneOperation then does nothing.
    */
   private final DashboardStage stage;

   /**
    * PerformSceneOperation maps this onto DashboardStage.SceneHistoryType.
    */
   private final SpecialActionTypes.HistoryType historyType;

   /**
    * Only consulted when historyType is REPLACE_SCENE. Then true clears the history and sets the
    * scene, and false replaces the current entry.
    */
   private final boolean clearHistory;


   public PerformSceneOperationContext(@NotNull DashboardContext dashboardContext, @NotNull SceneNode<? extends SceneConfiguration> sceneNode, @NotNull StageDataContainerDelegate stageDataDelegate, @Nullable DashboardStage stage, @NotNull SpecialActionTypes.HistoryType historyType, final boolean clearHistory)
   {
      this.dashboardContext = dashboardContext;
      this.sceneNode = sceneNode;
      this.stageDataDelegate = stageDataDelegate;
      this.stage = stage;
      this.historyType = historyType;
      this.clearHistory = clearHistory;
   }


   @NotNull
   DashboardContext getDashboardContext()
   {
      return dashboardContext;
   }


   @NotNull
   SceneNode<? extends SceneConfiguration> getSceneNode()
   {
      return sceneNode;
   }


   @NotNull
   StageDataContainerDelegate getStageDataDelegate()
   {
      return stageDataDelegate;
   }


   @Nullable
   DashboardStage getStage()
   {
      return stage;
   }


   SpecialActionTypes.HistoryType getHistoryType()
   {
      return historyType;
   }


   boolean isClearHistory()
   {
      return clearHistory;
   }
}
