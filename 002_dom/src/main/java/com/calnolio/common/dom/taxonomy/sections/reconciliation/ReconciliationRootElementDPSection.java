/*
 * Root folder detail section for reconciliation, using the reconciliation help topic. Its own root
 * element tab, built from the UI context and model, is placed ahead of any tabs the superclass
 * adds.
 */
package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.lisa.help.HelpID;

public class ReconciliationRootElementDPSection extends DOMRootFolderDPSection {
    private static final long serialVersionUID = -3050816837255494342L;

    public ReconciliationRootElementDPSection(final DOMUIContext uiContext, final DOMDPSectionModel model,
            final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
        super(uiContext, model, HelpID.create("ReportBookDesigner.Reconciliation"), mode, options);
        // Unlike the element sections, this tab is inserted in every mode, not only in DPSECTION
        // mode.
        insertTab(0, new ReconciliationRootElementDPSectionTab(uiContext, model));
    }
}
