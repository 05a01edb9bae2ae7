/*
 * Detail-panel controller for one description node. It hands back that node as the data item, and
 * it creates the default detail section with a help id. DefaultDOMDPSection.getHelpID chooses that
 * id from a report-book and a script-designer description topic.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.DOMDescriptionNode;
import com.calnolio.lisa.help.HelpID;

public class DescriptionNodeGUIController implements DOMGUIController {

    private final DOMDescriptionNode node;

    public DescriptionNodeGUIController(DOMDescriptionNode node) {
        this.node = node;
    }

    @Override
    public Object getDataItem(DOMUIContext context, int element) {
        return node;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel domdpSectionModel, boolean tabbed, Mode mode, Options... options) {
        HelpID helpId = DefaultDOMDPSection.getHelpID(context,
                HelpID.create("ReportBookDesigner.Description"),
                HelpID.create("ScriptDesigner.Description")
        );

        return new DefaultDOMDPSection(context, domdpSectionModel, helpId, mode, options);
    }
}
