/*
 * Builds the detail-panel section for a data structure. In detail-panel mode it adds the fields
 * panel and the XML and CSV tabs, all bound to the same section model; in any other mode it adds
 * nothing beyond the default section.
 */
package com.calnolio.common.dom.repository.sections.datastructure;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.lisa.widgets.layout.FormAlignment;

public class DataStructureDPSection extends DefaultDOMDPSection {

	public DataStructureDPSection(final DOMUIContext uiContext, final DOMDPSectionModel model,
								  final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
		super(uiContext, model, mode, options);
		if (mode.isDPSection()) {
			final DataStructureFieldsPanel globalPanel =
				new DataStructureFieldsPanel(uiContext, model, "dataStructureEntryList", //NON-NLS$NON-NLS
											 "dataStructureEntryList", "xmlRepresentation", "csvRepresentation");//NON-NLS$NON-NLS$NON-NLS
			this.addGeneralPanelRow(globalPanel, FormAlignment.WEST);
			// Both tabs are inserted at index 0, so the XML tab, inserted second, ends up ahead of
			// the CSV tab.
			this.insertTab(0, new DataStructureCSVDPSectionTab(model));
			this.insertTab(0, new DataStructureXMLDPSectionTab(uiContext, model));
		}
	}

}
