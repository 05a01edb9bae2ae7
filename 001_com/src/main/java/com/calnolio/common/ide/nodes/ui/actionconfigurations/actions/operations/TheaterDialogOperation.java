/*
 * Opens a theater as a dialog and picks the creator by the runtime type of the context's theater
 * node. An IDETheaterNode goes to the Swing builder and a TheaterVisualNode to the visual creator;
 * any other type opens nothing. Both branches wrap the node in an anonymous layout configuration.
 * It takes the stage key from the node's own layout, switches to a scene reference when the
 * dialog's scene type is REFERENCE, and resolves that initial scene from the configured reference.
 * The operation context itself is passed as the dialog context and supplies the title, keyboard
 * and modality settings.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration;
import com.calnolio.common.ide.nodes.ui.elements.IDETheaterNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TheaterNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container.TheaterLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.pane.TheaterVisualNode;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.SwingDashboardTheaterCreator;
import calnolio.api.dashboard.VisualDashboardTheaterCreator;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class TheaterDialogOperation
{

   @NotNull
   private final TheaterDialogOperationContext context;


   public static void execute(@NotNull TheaterDialogOperationContext context)
   {
      new TheaterDialogOperation(context).showDialog();
   }


   private TheaterDialogOperation(@NotNull TheaterDialogOperationContext context)
   {
      this.context = context;
   }


   private void showDialog()
   {
      final IDETheater theaterNode = context.getTheaterNode();
      if (theaterNode instanceof IDETheaterNode)
      {
         final IDETheaterNode usedTheaterNode = (IDETheaterNode)theaterNode;
         // The text type for the title comes from the node's own title configuration, not from the
         // dialog configuration.
         TheaterNodeLayoutConfiguration theaterLayoutConfiguration = new TheaterNodeLayoutConfiguration(usedTheaterNode, usedTheaterNode.getLayoutConfiguration().getTitleConfiguration().getSelectedTextType())
         {
            @Override
            public DashboardDataKey getStageDashboardKey(final DashboardPanel.DashboardPanelConfig dashboardPanelConfig)
            {
               return usedTheaterNode.getLayoutConfiguration().getStageDashboardKey(dashboardPanelConfig);
            }


            @Override
            public boolean isUseSceneReference()
            {
               // Read from the operation context's scene delegate on each call.
               return context.getSceneDelegate().getSceneType() == TheaterDialogConfiguration.SceneType.REFERENCE;
            }


            @Override
            public DashboardElement<? extends SceneConfiguration> getInitialSceneReference(DashboardContext dashboardContext)
            {
               // The node resolver comes from the panel the dialog targets. That panel's config
               // must be a BasicDashboardPanelConfig or the cast fails, and the resolved node is
               // then cast to a scene element.
               return (DashboardElement<? extends SceneConfiguration>)context.getSceneDelegate().getScene().getNode(((BasicDashboardPanelConfig)dashboardContext.getDashboardTargetPanel().getDashboardPanelConfig()).getNodeResolver());
            }
         };
         // The context is passed twice, once as the source of the dashboard context and once as
         // the dialog context. showDialog runs after all parts are set.
         new SwingDashboardTheaterCreator.Builder()
               .setDashboardContext(context.getDashboardContext())
               .setDialogDashboardContext(context)
               .setTheaterElement(usedTheaterNode)
               .setTheaterConfiguration(theaterLayoutConfiguration)
               .showDialog();
      }
      else if (theaterNode instanceof TheaterVisualNode)
      {
         final TheaterVisualNode usedTheaterNode = (TheaterVisualNode)theaterNode;
         // Same three overrides as the Swing branch, on the visual node's layout type. Keep both
         // in step when changing scene or stage-key handling.
         TheaterLayoutConfiguration theaterLayoutConfiguration = new TheaterLayoutConfiguration(usedTheaterNode)
         {
            @Override
            public DashboardDataKey getStageDashboardKey(DashboardPanel.DashboardPanelConfig dashboardPanelConfig)
            {
               return usedTheaterNode.getLayoutConfiguration().getStageDashboardKey(dashboardPanelConfig);
            }


            @Override
            public boolean isUseSceneReference()
            {
               return context.getSceneDelegate().getSceneType() == TheaterDialogConfiguration.SceneType.REFERENCE;
            }


            @Override
            public DashboardElement<? extends SceneConfiguration> getInitialSceneReference(DashboardContext dashboardContext)
            {
               return (DashboardElement<? extends SceneConfiguration>)context.getSceneDelegate().getScene().getNode(((BasicDashboardPanelConfig)dashboardContext.getDashboardTargetPanel().getDashboardPanelConfig()).getNodeResolver());
            }
         };

         // Unlike the Swing branch, this creator is constructed directly and shown with
         // setVisible(true).
         new VisualDashboardTheaterCreator(context.getDashboardContext(), context, usedTheaterNode, theaterLayoutConfiguration).setVisible(true);
      }
   }
}
