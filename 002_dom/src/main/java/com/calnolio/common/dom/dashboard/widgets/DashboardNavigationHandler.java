/*
 * Contract for navigating scenes within stages. A root stage and further stages are registered
 * with the container that displays them. Scenes are then switched per stage, with a history type
 * and a force flag. Stages can be moved forward and backward through their history, with methods
 * to query whether either direction is possible.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.PerformSceneConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractNavigatableUIContainer;

import org.jetbrains.annotations.Nullable;

public interface DashboardNavigationHandler
{
   /**
    * Unlike registerStage, the root registration reports no result.
    */
   void registerRootStage(StageElement stage, AbstractNavigatableUIContainer container);
   boolean registerStage(StageElement stage, AbstractNavigatableUIContainer container);

   /**
    * Stage is nullable, and the boolean reports the outcome of the switch.
    */
   boolean setCurrentScene(SceneElement scene, @Nullable StageElement stage, PerformSceneConfiguration.HistoryType historyType, boolean force);
   SceneElement getCurrentSceneFromStage(StageElement stage);

   void closeDialog();


   /**
    * Each navigation and query method accepts a null stage.
    */
   boolean navigateStageForward(@Nullable StageElement stage);
   boolean navigateStageBackward(@Nullable StageElement stage);
   boolean canStageNavigateForward(@Nullable StageElement stage);
   boolean canStageNavigateBackward(@Nullable StageElement stage);
}
