/*
 * Adds to the generic job rows a duration number field and a check box that makes the test job end
 * with an error.
 */
package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.DummyJobElement;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;

/** Section of a test job: how long it runs and whether it fails. */
public class DummyJobDPSection extends JobDPSection {

	public DummyJobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		// Built directly on the model rather than through numberField, so no minimum or maximum
		// from that helper applies.
		addField("Dauer:", new PanelNaturalFormattedNumberField(model, DummyJobElement.DURATION));
		addCheckBox("Mit Fehler beenden", DummyJobElement.THROWS_EXCEPTION);
	}
}
