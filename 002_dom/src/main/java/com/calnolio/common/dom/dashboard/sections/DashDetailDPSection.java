/*
 * Generic dashboard detail section that places an optional UI configuration tab before the base
 * section's tabs. The tab is added only in DP-section mode and only when one is given, so passing
 * null yields just the base section's tabs.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.lisa.help.HelpID;

public class DashDetailDPSection extends DefaultDOMDPSection {

    public DashDetailDPSection(final DOMUIContext ctx, final DOMDPSectionModel model, final UIConfigurationTab uiConfigTab, final HelpID id, final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
        super(ctx, model, id, mode, options);

        if (mode.isDPSection() && uiConfigTab != null) {
            insertTab(0, uiConfigTab);
        }
    }
}
