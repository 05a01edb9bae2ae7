package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.SendMessageJobElement;
import com.calnolio.lisa.panelwidgets.PanelStringArea;

/** Section of a message to the users: its text, after which delay, to the users of which databases. */
public class SendMessageJobDPSection extends JobDPSection {

	public SendMessageJobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		// Negative delays are not taken; the upper bound only keeps the value inside int range.
		addField("Verzögerung:", numberField(SendMessageJobElement.DELAY, 0, Integer.MAX_VALUE));
		addDatabaseFields(SendMessageJobElement.USE_ALL_DATABASES, SendMessageJobElement.INDIVIDUAL_DATABASES);
		addField("Nachricht:", new PanelStringArea(model, SendMessageJobElement.MESSAGE));
	}
}
