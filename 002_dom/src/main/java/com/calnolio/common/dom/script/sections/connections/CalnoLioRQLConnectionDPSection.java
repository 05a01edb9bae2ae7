/*
 * Connection section whose value row is left empty: it passes a null help ID and supplies a
 * caption without text and an empty panel, so only the shared local/remote choice, field selection
 * and read-only checkbox carry content.
 */
package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;

import javax.swing.JComponent;

public class CalnoLioRQLConnectionDPSection extends ConnectionDPSection {

	public CalnoLioRQLConnectionDPSection(DOMUIContext context,
			DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {

		super(context, model, null, mode, options);
	}
	
	@Override
	LNLabel getCaptionLabel(){
		return LNLabel.createCaption();
	}

	@Override
	JComponent getValueComponent() {
		//empty placeholder component
		return new InnerFormPanel();
	}

}
