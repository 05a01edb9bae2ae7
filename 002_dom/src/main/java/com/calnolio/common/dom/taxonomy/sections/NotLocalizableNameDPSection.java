/*
 * Builds a taxonomy detail panel section that has no localizable-name editor and a hidden ID
 * panel, then adds an optional partner-values checkbox and the caller's tabs. The constructor
 * turns the nameUsable flag into one of two name options and appends both that option and
 * HIDE_ID_PANEL to the caller's options. shouldSetUsable then overrides the usable state of
 * nameField only.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taxonomy.elements.ICAdjustMilestoneElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_util.ArrayUtil;

public class NotLocalizableNameDPSection extends TaxonomyUsageProviderDOMDPSection {
	private PanelCheckBox partnerValuesCheckBox = new PanelCheckBox(UIText.DE("Keine Änderung von Partnerwerten nach Ablauf des festgelegten Datums"));

	PanelStringField nameField;
	boolean nameFieldUsable;

    public NotLocalizableNameDPSection(DOMUIContext domuiContext, DOMDPSectionModel model, boolean nameUsable, HelpID helpID, List<DOMDPSectionTab> tabs, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        // An empty tab list goes to super, and the given tabs are inserted further down instead.
        // For example, nameUsable false appends NO_LOCALIZABLE_NAME_NOT_USABLE and HIDE_ID_PANEL
        // after whatever options the caller passed.
        super(domuiContext, model, Collections.emptyList(), helpID, mode, ArrayUtil.addToArray(options, nameUsable ? DOMGUIController.Options.NO_LOCALIZABLE_NAME : DOMGUIController.Options.NO_LOCALIZABLE_NAME_NOT_USABLE, DOMGUIController.Options.HIDE_ID_PANEL));

        // The checkbox is bound to its model key and added only for ICAdjustMilestoneElement
        // nodes; for any other node it stays unbound and is never shown.
        if(model.getCurrentNode() instanceof ICAdjustMilestoneElement) {
            this.partnerValuesCheckBox.setModelAndKey(model, "keyChangeOfPartnerValuesBeyondDueDate");
            this.addGeneralPanelRow(partnerValuesCheckBox, FormAlignment.WEST);
        }
        
        // Each tab i goes in at index i, so the tabs keep the order of the caller's list.
        for (int i = 0; i < tabs.size(); i++) {
			this.insertTab(i, tabs.get(i));
		}
    }
    

    @Override
    public boolean shouldSetUsable(Usable component, boolean isUsable) {
        // Only nameField is handled here; it follows nameFieldUsable instead of the requested
        // state, and every other component is passed to super.
        if(component == this.nameField) {
            return this.nameFieldUsable;
        }
        return super.shouldSetUsable(component, isUsable);
    }

}
