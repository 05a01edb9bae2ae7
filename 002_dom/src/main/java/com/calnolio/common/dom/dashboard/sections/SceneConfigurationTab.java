/*
 * Detail panel tab under a fixed German title that wraps a SceneConfigurationPanel in a scroll
 * pane covering the whole tab. The scroll pane and its viewport have no border and are not opaque,
 * so the tab background shows through. Killing the tab deactivates the panel's task selection
 * fields.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class SceneConfigurationTab extends DOMDPSectionTab
{
   private final SceneConfigurationPanel panel;
   
   public SceneConfigurationTab( DOMUIContext uiCtx, DOMDPSectionModel sectionModel )
   {
      this.panel = new SceneConfigurationPanel( uiCtx, sectionModel );
      LNScrollPane scrollPane = LNScrollPane.create( panel );
      scrollPane.setViewportBorder( null );
      scrollPane.setOpaque( false );
      scrollPane.getViewport().setOpaque( false );
      
      add( 0, 0, scrollPane, FormAlignment.BOTH_FILL );
      // Column and row 0 take all spare space, so the scroll pane grows with the tab and only
      // scrolls when the panel is larger than the tab.
      addColToFillIfSpaceAvailable( 0 );
      addRowToFillIfSpaceAvailable( 0 );
   }
   
   @Override
   public Data getTabName()
   {
      return ( Data ) UIText.DE( "Szene" );
   }

   @Override
   @NotNull
   public Symbol getSymbol()
   {
      return Symbol.NIL;
   }

   @Override
   protected Data getTooltip()
   {
      return ( Data ) Text.NIL;
   }

   @Override
   protected void kill()
   {
      // Releases the task selection fields held by the panel's four task panels.
      panel.deactivate();
   }
}
