/*
 * Adds no state or behaviour of its own: the constructor hands the UI context, section model and
 * mode unchanged to DOMRootFolderDPSection, which supplies the rest.
 */
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;

/**
 * DPSection for root elements.
 */
@SuppressWarnings("serial")
public class RootElementUIDPSection extends DOMRootFolderDPSection {

    public RootElementUIDPSection(DOMUIContext uiContext, DOMDPSectionModel domSectionModel, DOMGUIController.Mode mode) {
        super(uiContext, domSectionModel, mode);
    }
}
