package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.i18n.UIText;

/**
 * An output panel that only displays the output format fixed to be equals to the input format.
 */
public class OutputPanelFixedEquals extends OutputPanel {
  
  public OutputPanelFixedEquals(DOMDPSectionModel sectionModel, DOMUIContext context) {
    super(sectionModel, context);
    // The note goes in row 1, below the output list in row 0. The list is never switched usable
    // here.
    add(0, 1, new LNLabel(UIText.DE("Das Ausgabeformat entspricht dem Eingabeformat.")));
  }
}
