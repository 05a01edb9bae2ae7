/*
 * Resolves the ScenePanel that encloses whichever component fired the action by walking up the AWT
 * parent chain from the event source. The action's label is supplied to the superclass from a
 * UIText built in the constructor. Only the UIContext is taken from the given DashboardUIContext.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.ScenePanel;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class CloseSceneUserAction extends AbstractUserAction
{
   public CloseSceneUserAction(DashboardUIContext uiContext)
   {
      super(uiContext.getUIContext(), (Data) UIText.DE("Szene beenden"));
   }
   
   /**
    * Recursive: returns the component itself if it is a ScenePanel, otherwise repeats on its
    * parent. It returns null once the chain ends without finding a ScenePanel, and also returns
    * null for a null start.
    */
   public static ScenePanel findParentScenePanel(Component comp)
   {
      if(comp == null)
      {
         return null;
      }
      if(comp instanceof ScenePanel)
      {
         return (ScenePanel) comp;
      }

      return findParentScenePanel(comp.getParent());
   }

   @Override
   protected void execute(ActionEvent event)
   {
      // The cast requires the event source to be a Component, otherwise execute throws
      // ClassCastException.
      Component component = (Component) event.getSource();
      ScenePanel scenePanel = findParentScenePanel(component);
      if(scenePanel != null)
      {
      }
   }
   
}
