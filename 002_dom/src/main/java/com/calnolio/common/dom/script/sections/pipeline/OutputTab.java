/*
 * Shows a single output column list filling the whole tab, titled as output, with no symbol or
 * tooltip.
 */
package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the output data columns for a pipeline section.
 */
public class OutputTab extends DOMDPSectionTab {
  public OutputTab(DOMDPSectionModel sectionModel, DOMUIContext context) {
    super(true);
    // The list of this OutputPanel stays unusable here, since the tab never calls setListUsable
    // and OutputPanel starts with that flag false.
    add(0, 0, new OutputPanel(sectionModel, context), FormAlignment.BOTH_FILL);
    addRowToFillIfSpaceAvailable(0);
    addColToFillIfSpaceAvailable(0);
  }

  @Override
  public @NotNull Symbol getSymbol() {
    return Symbol.NIL;
  }

  @Override
  public Data getTabName() {
    return UIName.DE("Ausgabe");
  }

  @Override
  protected Data getTooltip() {
    return Text.NIL;
  }

  /**
   * Nothing to release, as this tab adds no listeners.
   */
  @Override
  protected void kill() {
  }
}
