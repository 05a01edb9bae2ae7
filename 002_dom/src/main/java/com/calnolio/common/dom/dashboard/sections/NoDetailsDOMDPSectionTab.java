/*
 * Fills a detail panel tab with a single centred caption saying that no details are available,
 * under a tab name the caller gives. The constructor stores the name and then builds the layout.
 * The symbol and tooltip are empty, and kill has nothing to release.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Placeholder tab for when there are no details available for a UI Element. Allows to set the name
 * of the tab.
 */
public class NoDetailsDOMDPSectionTab extends DOMDPSectionTab
{
   private final UIName tabName;

   public NoDetailsDOMDPSectionTab( @NotNull UIName tabName )
   {
      this.tabName = tabName;
      buildLayout();
   }
   
   @Override
   @NotNull
   public Data getTabName()
   {
      // Returns the name given to the constructor, so the same placeholder class can stand in
      // under different tab titles.
      return ( Data ) tabName;
   }

   @Override
   @NotNull
   public Symbol getSymbol()
   {
      return Symbol.NIL;
   }

   @Override
   @NotNull
   protected Data getTooltip()
   {
      return ( Data ) Text.NIL;
   }

   @Override
   protected void kill()
   {
      // NOP
   }

   private void buildLayout()
   {
      FormLayout layout = FormLayout.createDefault( this );
      LNLabel noDetailsLabel = LNLabel.createCaption( ( Data ) UIText.DE( "Keine Details verf\u00fcgbar." ) );
      layout.add( 0, 0, noDetailsLabel, FormAlignment.CENTER );

      // Row 0 and column 0 take all spare space, so the single label stays centred in the whole
      // tab instead of sitting in the top-left corner.
      layout.addRowToFillIfSpaceAvailable( 0 );
      layout.addColumnToFillIfSpaceAvailable( 0 );
   }
}
