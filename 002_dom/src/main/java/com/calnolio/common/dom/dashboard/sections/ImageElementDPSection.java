/*
 * Detail section for an image element. In DP-section mode it puts the given UI configuration tab
 * first and a new image configuration tab second, ahead of the base section's tabs; the help ID is
 * picked from two candidates by getHelpID.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.dashboard.sections.detailPanels.ui.ImageConfigurationTab;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.lisa.help.HelpID;

public class ImageElementDPSection extends DefaultDOMDPSection {

    public ImageElementDPSection(final DOMUIContext ctx, final DOMDPSectionModel model, final UIConfigurationTab uiConfigTab, final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
        super(ctx, model, getHelpID(ctx, HelpID.create("ReportBookDesigner.Image"), HelpID.create("ScriptDesigner.Image")), mode, options);
        if (mode.isDPSection()) {
            this.insertTab(0, uiConfigTab);
            // Inserted at index 1 after the UI configuration tab at index 0, so the order is UI
            // configuration first, then image configuration.
            this.insertTab(1, new ImageConfigurationTab(model));
        }
    }
}
