package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A tab that shows a script debug panel for the given section model.
 */
public class DebugTab extends DOMDPSectionTab {

  /**
   * This panel holds its own resources, so it has to be killed when the tab goes away.
   */
  private final ScriptDebugPanel debugPanel;

  /**
   * Creates a new tab that contains a debug panel for the given section model.
   * 
   * @param sectionModel
   *          the section model shared among all users of the tab
   */
  public DebugTab(DOMDPSectionModel sectionModel) {
    // Unlike the other tabs, this one calls the no-argument super constructor.
    this.debugPanel = new ScriptDebugPanel(sectionModel);
    add(0, 0, debugPanel, FormAlignment.BOTH_FILL);
    addColToFillIfSpaceAvailable(0);
    addRowToFillIfSpaceAvailable(0);
  }

  @Override
  public Data getTabName() {
    return UIText.DE("Debug");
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
    // Passes disposal on to the panel, which is the only thing this tab owns that needs cleanup.
    debugPanel.kill();
  }
}
