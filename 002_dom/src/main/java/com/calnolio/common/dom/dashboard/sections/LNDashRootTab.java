/*
 * General tab for the dashboard root. It reuses DOMRootGeneralTab behaviour and supplies only
 * empty values: no tooltip text and no symbol.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMRootGeneralTab;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class LNDashRootTab extends DOMRootGeneralTab
{

   public LNDashRootTab( DOMDPSectionModel model, DOMUIContext uiCtx )
   {
      super( model, uiCtx );
   }

   @Override
   protected Data getTooltip()
   {
      return ( Data ) Text.NIL;
   }

   @Override
   @NotNull
   public Symbol getSymbol()
   {
      return Symbol.NIL;
   }

   /**
    * The tab holds nothing of its own to release, so kill is left empty.
    */
   @Override
   protected void kill()
   {
   }

}
