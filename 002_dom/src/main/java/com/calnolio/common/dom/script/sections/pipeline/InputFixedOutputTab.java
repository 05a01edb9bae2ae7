/*
 * Places the input column list and a plain output column list side by side in one tab, with the
 * same title as the other input-and-output tabs; it has no symbol, tooltip or cleanup.
 */
package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * The input and output panel merged in one tab (side by side).
 * Currently just consists of InputPanel and OutputPanel.
 */
public class InputFixedOutputTab extends DOMDPSectionTab {
  public InputFixedOutputTab(DOMDPSectionModel sectionModel, DOMUIContext context) {
    super(true);
    add(0, 0, new InputPanel(sectionModel, context), FormLayout.BOTH_FILL);
    // The plain OutputPanel keeps its list unusable unless setListUsable(true) is called, which
    // this tab does not do.
    add(1, 0, new OutputPanel(sectionModel, context), FormLayout.BOTH_FILL);
    addRowToFillIfSpaceAvailable(0);
    addColToFillIfSpaceAvailable(0, 0.5);
    addColToFillIfSpaceAvailable(1, 0.5);
  }

  @Override
  public Data getTabName() {
    return UIText.DE("Eingabe und Ausgabe");
  }

  @Override
  public @NotNull Symbol getSymbol() {
    return Symbol.NIL;
  }

  @Override
  protected Data getTooltip() {
    return Text.NIL;
  }

  /**
   * Empty because this tab registers no listeners of its own.
   */
  @Override
  protected void kill() {
  }
}
