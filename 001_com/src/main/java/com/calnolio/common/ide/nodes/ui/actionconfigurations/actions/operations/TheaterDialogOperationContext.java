/*
 * Carries the settings of a theater dialog and serves them to the theater creators as a
 * DashboardDialogContext. The dashboard context, panel config, theater node and optional title
 * function are fixed when it is built. The keyboard, modal, button and title text settings and the
 * scene delegate are read from the TheaterDialogConfiguration on each call. The flags are
 * unwrapped to primitives with booleanValue().
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.SceneTheaterDataContainerDelegate;

import java.util.function.BiFunction;

import ln.base_data.Data;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.context.DashboardDialogContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TheaterDialogOperationContext implements DashboardDialogContext
{
   private final DashboardContext dashboardContext;

   /**
    * Nullable. Maps a text type and a scene element to Data.
    */
   private final BiFunction<TextType, DashboardElement<? extends SceneConfiguration>, Data> titleFunction;

   private final IDETheater theaterNode;

   /**
    * Stored as passed in. getDashboardPanelConfig does not consult the dashboard context.
    */
   private final DashboardPanel.DashboardPanelConfig panelConfig;

   /**
    * Source of every setting that is not stored directly in this class.
    */
   private final TheaterDialogConfiguration theaterConfiguration;


   public TheaterDialogOperationContext(@NotNull final DashboardContext dashboardContext, @NotNull final DashboardPanel.DashboardPanelConfig panelConfig, @NotNull final IDETheater theaterNode,
      @Nullable final BiFunction<TextType, DashboardElement<? extends SceneConfiguration>, Data> titleFunction, final TheaterDialogConfiguration theaterConfiguration)
   {
      this.dashboardContext = dashboardContext;
      this.titleFunction = titleFunction;
      this.theaterNode = theaterNode;
      this.panelConfig = panelConfig;
      this.theaterConfiguration = theaterConfiguration;
   }


   /**
    * TheaterDialogOperation reads the scene type and the scene reference from this delegate.
    */
   public SceneTheaterDataContainerDelegate getSceneDelegate()
   {
      return theaterConfiguration.getSceneTheaterDataDelegate();
   }


   public IDETheater getTheaterNode()
   {
      return theaterNode;
   }


   @NotNull
   @Override
   public DashboardContext getDashboardContext()
   {
      return dashboardContext;
   }


   @Override
   public BiFunction<TextType, DashboardElement<? extends SceneConfiguration>, Data> getTitleFunction()
   {
      return titleFunction;
   }


   @Override
   public TextType getTextType()
   {
      // This comes from the dialog configuration, while the IDETheaterNode branch of
      // TheaterDialogOperation reads its layout's text type from the node.
      return theaterConfiguration.getTitleText().getSelectedTextType();
   }


   @Override
   public DashboardPanel.DashboardPanelConfig getDashboardPanelConfig()
   {
      return panelConfig;
   }


   @Override
   public boolean isKeyboardSave()
   {
      return theaterConfiguration.isKeyboardSave().booleanValue();
   }


   @Override
   public boolean isKeyboardCancel()
   {
      return theaterConfiguration.isKeyboardCancel().booleanValue();
   }


   @Override
   public boolean isModalDialog()
   {
      return theaterConfiguration.isModalDialog().booleanValue();
   }


   @Override
   public boolean isShowButton()
   {
      return theaterConfiguration.isShowButton().booleanValue();
   }
}
