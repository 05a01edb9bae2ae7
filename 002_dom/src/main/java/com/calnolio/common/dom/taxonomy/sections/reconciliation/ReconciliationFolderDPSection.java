/*
 * Detail panel section for reconciliation folders that shows the symbol format display component.
 * The folder configuration tab is always inserted at index 0. A documentation tab follows at index
 * 1 only when the mode is a detail panel section.
 */
package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxDPSection;
import com.calnolio.common.dom.taxonomy.sections.DocumentationDPSectionTab;
import com.calnolio.common.dom.taxonomy.sections.FolderConfigurationTab;
import com.calnolio.lisa.help.HelpID;

import java.util.Collections;

public class ReconciliationFolderDPSection extends DefaultLNTaxDPSection {
    private static final long serialVersionUID = -6549687384745430400L;

    public ReconciliationFolderDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
        super(uiContext, model, Collections.singletonList(DisplayComponents.SYMBOL_FORMAT), HelpID.create("ReportBookDesigner.Folder"), mode);
        // Inserted before the documentation tab, so index 1 below lands directly after the
        // configuration tab.
        this.insertTab(0, new FolderConfigurationTab(model));
        if (mode.isDPSection()) {
            this.insertTab(1, new DocumentationDPSectionTab(model));
        }

    }
}
