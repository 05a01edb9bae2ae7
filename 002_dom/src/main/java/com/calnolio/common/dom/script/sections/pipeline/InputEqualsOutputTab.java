/*
 * Shows the input column list and an output panel fixed to equal the input side by side in one
 * tab, input in column 0 and output in column 1, both filling the single row; the tab has no
 * symbol or tooltip.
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
 * Currently just consists of InputPanel and OutputPanelFixedEquals.
 */
public class InputEqualsOutputTab extends DOMDPSectionTab {
  public InputEqualsOutputTab(DOMDPSectionModel sectionModel, DOMUIContext context) {
    super(true);
    add(0, 0, new InputPanel(sectionModel, context), FormLayout.BOTH_FILL);
    // OutputPanelFixedEquals keeps its column list unusable and only adds an explanatory label
    // below it.
    add(1, 0, new OutputPanelFixedEquals(sectionModel, context), FormLayout.BOTH_FILL);
    addRowToFillIfSpaceAvailable(0);
    // A weight of 0.5 on each column splits spare width between the two panels.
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

  @Override
  protected void kill() {
  }
}
