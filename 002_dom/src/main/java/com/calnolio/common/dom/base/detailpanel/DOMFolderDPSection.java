/*
 * Detail-panel section for folder nodes. It is a DefaultDOMDPSection whose help ID comes from
 * getHelpID, given three candidate IDs for the UI context, with a FolderConfigurationTab added as
 * its first tab.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taxonomy.sections.FolderConfigurationTab;
import com.calnolio.lisa.help.HelpID;

/**
 * {@link DOMDPSection} for folders, with a folder configuration tab in front.
 */
public class DOMFolderDPSection extends DefaultDOMDPSection {

    public DOMFolderDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode mode,
                              DOMGUIController.Options... flags) {
        super(uiContext, sectionModel,
            getHelpID(uiContext,
                HelpID.create("ReportBookDesigner.Folder"),
                HelpID.create("GroupElements"),
                HelpID.create("ScriptDesigner.Folder")),
            mode, flags);
        // Index 0 places this tab before any tabs the superclass has already added.
        insertTab(0, new FolderConfigurationTab(sectionModel));
    }
}
