/*
 * Builds the detail panel section for a document node, given the UI context and a GUI controller
 * mode.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

public interface DOMDetailPanelController {
    DOMDPSection createDPSection(AbstractDOMNode node, DOMUIContext uiContext, DOMGUIController.Mode mode);
}
