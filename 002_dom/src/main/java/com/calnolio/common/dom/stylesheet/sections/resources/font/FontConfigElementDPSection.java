/*
 * Detail-panel section for a font configuration element. Construction goes to DefaultDOMDPSection
 * with null as its third argument, and only when the mode is a DP section is a FontConfigTab
 * inserted first, at tab index 0.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.font;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class FontConfigElementDPSection extends DefaultDOMDPSection {
  public FontConfigElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    super(context, model, null, mode, options);

    if (mode.isDPSection()) {
      insertTab(0, new FontConfigTab(model, UIText.DE("Konfiguation")));
    }
  }
}
