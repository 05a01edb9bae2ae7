package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * The input and output panel merged in one tab (side by side).
 */
public class InputOutputTab extends DOMDPSectionTab {
  /**
   * The argument order here is (context, sectionModel), the reverse of the sibling tabs.
   */
  public InputOutputTab(DOMUIContext context, DOMDPSectionModel sectionModel) {
    super(true);
    add(0, 0, new InputPanel(sectionModel, context), FormLayout.BOTH_FILL);
    // createOutputPanel is called during construction, so an override runs before the subclass's
    // own fields are initialized.
    add(1, 0, createOutputPanel(context, sectionModel), FormLayout.BOTH_FILL);
    addRowToFillIfSpaceAvailable(0);
    // Extra width is split 0.5 to 0.5 between input and output.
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
  
  /**
   * Creates the output panel. Can be overwritten in subclasses to provide a different output panel.
   * 
   * @param context
   *          the current UI context
   * @param sectionModel
   *          the section model the panel will be created for
   * @return the panel instance
   */
  public Component createOutputPanel(DOMUIContext context, DOMDPSectionModel sectionModel) {
    // The default is the transformer panel, which offers the equals-input, user-defined and
    // table-definition output choices.
    return new OutputPanelTransformerUserDefined(sectionModel, context);
  }
  
  @Override
  protected Data getTooltip() {
    return Text.NIL;
  }

  /**
   * Intentionally empty, because this tab registers no listeners.
   */
  @Override
  protected void kill() {
  }
}
