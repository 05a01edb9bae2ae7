/*
 * Picks the detail panel section for a node selected in the dashboard designer. Task folder roots
 * get a root folder section and UI root elements get their own section, both built on a model of
 * the current DOM section and the node. Any other node, null included, falls through to the script
 * designer's rule, which asks the node's own GUI controller.
 */
package com.calnolio.common.dom.script;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.RootElementUI;
import com.calnolio.common.dom.dashboard.sections.detailPanels.ui.RootElementUIDPSection;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderRootElement;

public class DashboardDetailPanelController extends ScriptDesignerDetailPanelController
{
    public DOMDPSection createDPSection(AbstractDOMNode selectedNode, DOMUIContext context, DOMGUIController.Mode mode)
    {
        // Tested before the UI root check, so a node that matched both types would get the root
        // folder section.
        if (selectedNode instanceof TaskFolderRootElement) {
            DefaultDOMDPSectionModel dpSectionModel = new DefaultDOMDPSectionModel(context.getCurrentDOMSection(),
                    selectedNode);
            return new DOMRootFolderDPSection(context, dpSectionModel, mode);
        }
        if(selectedNode instanceof RootElementUI){
            DefaultDOMDPSectionModel dpSectionModel = new DefaultDOMDPSectionModel(context.getCurrentDOMSection(),selectedNode);
            return new RootElementUIDPSection(context, dpSectionModel, mode);

        }
        return super.createDPSection(selectedNode, context, mode);
    }
}
