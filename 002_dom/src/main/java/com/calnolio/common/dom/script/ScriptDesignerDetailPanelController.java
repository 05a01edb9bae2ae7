/*
 * Default detail panel rule for the script designer: there is no section for a null selection.
 * Otherwise the selected node's own GUI controller builds the section from a model of the current
 * DOM section and that node.
 */
package com.calnolio.common.dom.script;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMDetailPanelController;

public class ScriptDesignerDetailPanelController implements DOMDetailPanelController
{

    public DOMDPSection createDPSection(AbstractDOMNode selectedNode, DOMUIContext context, DOMGUIController.Mode mode)
    {
        if (selectedNode == null) {
            return null;
        }
        DOMGUIController controller = selectedNode.getGUIController();
        // The true flag is passed on unchanged to the node's controller.
        return controller.createDOMDPSection(context,
                new DefaultDOMDPSectionModel(context.getCurrentDOMSection(), selectedNode), true, mode);
    }
}
