package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.lisa.help.HelpID;

/**
 * A special section for a scene element.
 */
public class SceneElementDPSection extends DashDetailDPSection
{
   /**
    * If the UI root is {@link Script}, a tab with scene configuration properties will be included.
    */
   public SceneElementDPSection( DOMUIContext uiCtx, DOMDPSectionModel model, UIConfigurationTab uiConfigTab, DOMGUIController.Mode mode, DOMGUIController.Options... options )
   {
      // Help ID is fixed to the scene topic; the UI configuration tab is passed to the parent
      // section.
      super( uiCtx, model, uiConfigTab, HelpID.create( "ScriptDesigner.Scene" ), mode, options );
      
      // The scene tab goes at index 1, only for Script roots and only in DP-section mode.
      if ( uiCtx.getCurrentDOMSection().getCurrentDOMRoot() instanceof Script && mode.isDPSection() )
         insertTab(  1, new SceneConfigurationTab( uiCtx, model ) );
   }
   
   
}
