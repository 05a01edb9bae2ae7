/*
 * Adds one checkbox to the milestone root's detail section, bound to the key that turns the
 * taxonomy's milestones on or off.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

/**
 * Detail panel section of the milestone root: switches the milestones of the taxonomy on and off.
 */
public class MilestoneRootElementDPSection extends DefaultLNTaxDPSection {

	private static final long serialVersionUID = -4937066398361830447L;

	public MilestoneRootElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		// Passes null for the display components and uses the milestone help ID.
		super(uiContext, model, null, HelpID.create("ReportBookDesigner.Milestone"), mode, options);
		// The checkbox writes straight to the model under the milestone-active key.
		addGeneralPanelRow(new PanelCheckBox(UIText.DE("Meilensteine aktiv"), model, MilestoneRootElement.KEY_MILESTONE_IS_ACTIVE),
			FormAlignment.WEST);
	}
}
