/*
 * Builds the detail-panel section for a node by handing the work to that node's own GUI
 * controller. The controller gets a default section model that pairs the context's current DOM
 * section with the node, and the requested mode is passed through unchanged.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

/**
 * Default implementation of the {@link DOMDetailPanelController}
 */
public class DefaultDOMDetailPanelController implements DOMDetailPanelController {

    @Override
    public DOMDPSection createDPSection(AbstractDOMNode abstractDOMNode, DOMUIContext context, DOMGUIController.Mode mode) {
        // Without a node there is nothing to show, so callers receive null instead of a section.
        if (abstractDOMNode == null) {
            return null;
        }
        return abstractDOMNode
                .getGUIController()
                .createDOMDPSection(context,
                        new DefaultDOMDPSectionModel(
                                context.getCurrentDOMSection(),
                                abstractDOMNode), true, mode);
    }
}
