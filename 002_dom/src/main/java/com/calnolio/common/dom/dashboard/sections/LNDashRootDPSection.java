/*
 * Root detail panel section for the dashboard. It keeps the default root section behaviour and
 * only replaces the general tab with an LNDashRootTab built from the section's model and UI
 * context.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMRootDPSection;

public class LNDashRootDPSection extends DefaultDOMRootDPSection
{

   public LNDashRootDPSection( DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode )
   {
      super( uiContext, model, mode );
   }
   
   @Override
   protected DOMDPSectionTab getGeneralTab()
   {
      // The base class calls this to get the general tab, and each call creates a new tab
      // instance.
      return new LNDashRootTab( getDPSectionModel(), getUiContext() );
   }

}
