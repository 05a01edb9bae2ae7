/*
 * Detail panel section for pivot table elements, registered with its own help ID. Only when the
 * mode is a detail panel section does it insert the given UI configuration tab first and a pivot
 * table configuration tab second, which pushes the inherited tabs behind them.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.dashboard.elements.ui.PivotTableElement;
import com.calnolio.common.dom.dashboard.sections.detailPanels.ui.PivotTableConfigurationTab;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.lisa.help.HelpID;

public class PivotTableElementDPSection extends DefaultDOMDPSection
{
	public PivotTableElementDPSection(DOMUIContext uiCtx, DOMDPSectionModel model, UIConfigurationTab domUiTab, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		super(uiCtx, model, HelpID.create("ScriptDesigner.PivotTable"), mode, options);
		if(mode.isDPSection()){
			insertTab(0, domUiTab);
			// The DOM node currently selected must be a PivotTableElement, or this cast throws.
			insertTab(1, new PivotTableConfigurationTab(uiCtx, model, (PivotTableElement)uiCtx.getCurrentDOMSection().getSelectedDOMNode()));
		}
	}
}
