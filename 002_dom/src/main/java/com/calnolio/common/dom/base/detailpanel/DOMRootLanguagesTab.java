/*
 * Shows the section's languages in one ListEditor that fills the whole tab, backed by a
 * LanguagesListEditorModel built from the section model and UI context. The constructor is
 * package-private, so only code in this package creates the tab.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

public class DOMRootLanguagesTab extends DOMDPSectionTab {
   DOMRootLanguagesTab(DOMDPSectionModel domDPSectionModel, DOMUIContext domUIContext) {
      ListEditor listEditor = new ListEditor(new LanguagesListEditorModel(domDPSectionModel, domUIContext));
      // Packs the enclosing window when the focused row editor changes, so the table fits; this is
      // skipped while the tab has no window.
      listEditor.addListEditorFocusedRowEditorListener((event) -> {
         Optional.ofNullable(this.getXWindowOrNull()).ifPresent(XWindow::pack);
      });
      this.getFormLayout().add(0, 0, listEditor, FormAlignment.BOTH_FILL);
      this.getFormLayout().addColumnToFillIfSpaceAvailable(0);
      this.getFormLayout().addRowToFillIfSpaceAvailable(0);
   }

   @Override
   public Data getTabName() {
      return UIText.DE("Sprachen");
   }

   @Override
   @NotNull
   public Symbol getSymbol() {
      return Symbol.NIL;
   }

   @Override
   protected Data getTooltip() {
      return Text.NIL;
   }

   @Override
   protected void kill() {
   }
}
