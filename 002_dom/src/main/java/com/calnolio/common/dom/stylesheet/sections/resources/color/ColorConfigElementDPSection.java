/*
 * Builds a detail-panel section that, only when the GUI mode is a detail-panel section, adds a
 * color configuration tab made from the section model as its first tab.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.color;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;

public class ColorConfigElementDPSection extends DefaultDOMDPSection {

    /**
     * Stays null unless the constructor's mode check passes.
     */
    private ColorConfigurationTab colorConfigurationTab;

    public ColorConfigElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode guiMode,
            DOMGUIController.Options... options) {
        super(uiContext, sectionModel, guiMode, options);
        if (guiMode.isDPSection()) {
            colorConfigurationTab = new ColorConfigurationTab(uiContext, sectionModel);
            // Index 0 puts this tab before any tabs the superclass added.
            insertTab(0, colorConfigurationTab);
        }
    }
}
