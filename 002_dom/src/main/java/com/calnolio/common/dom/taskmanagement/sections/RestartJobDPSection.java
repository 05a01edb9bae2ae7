/*
 * Adds to the generic job rows the restart's options as check boxes: database reorganization,
 * three kinds of software update and use of the standard update server, followed by a text field
 * for an individual update server.
 */
package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.RestartJobElement;

/** Section of a restart of the server: database reorganization and software updates. */
public class RestartJobDPSection extends JobDPSection {

	public RestartJobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		addCheckBox("Datenbank reorganisieren", RestartJobElement.DATABASE_REORGANIZATION);
		addCheckBox("Software-Update innerhalb des Release-Zugs", RestartJobElement.SOFTWARE_UPDATE_WITHIN_RELEASE_TRAIN);
		addCheckBox("Software-Update auf den nächsten Release-Zug", RestartJobElement.SOFTWARE_UPDATE_TO_NEXT_RELEASE_TRAIN);
		addCheckBox("Software-Update auf Nicht-LTS-Versionen", RestartJobElement.SOFTWARE_UPDATE_TO_NON_LTS);
		// The update server field stays visible whichever state this check box has; nothing in
		// this section ties the two together.
		addCheckBox("Standard-Update-Server verwenden", RestartJobElement.DEFAULT_UPDATE_SERVER_SELECTED);
		addField("Update-Server:", stringField(RestartJobElement.INDIVIDUAL_UPDATE_SERVER_NAME));
	}
}
