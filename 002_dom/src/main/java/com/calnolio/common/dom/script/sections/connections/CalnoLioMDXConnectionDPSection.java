/*
 * Connection section for a virtual database: the shared settings tab from ConnectionDPSection gets
 * a caption and a text field bound to the model key "keyVirtualDatabase" in its row for the
 * connection value.
 */
package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class CalnoLioMDXConnectionDPSection extends ConnectionDPSection {

	public CalnoLioMDXConnectionDPSection(DOMUIContext context,
			DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {

		super(context, model, HelpID.create("CalnoLioMDXConnectionDPSection"), mode, options);
	}
	
	@Override
	LNLabel getCaptionLabel(){
		return LNLabel.createCaption((Data) UIText.DE("Virtuelle Datenbank:"));
	}

	@Override
	JComponent getValueComponent() {
		// The base tab calls this once, during ConnectionDPSection's constructor, so the field is
		// created before this class's constructor body runs.
		return new PanelStringField(this.getDPSectionModel(), "keyVirtualDatabase");
	}

}
