package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.i18n.UIText;

/**
 * A simple Panel that displays a message for same format output
 *
 */
class SameFormatOutputPanel extends IDEOutputPanel {

	SameFormatOutputPanel(IDEContext context, IDEDPSectionModel dpSectionModel, String name) {
		super(context, dpSectionModel, name);
		// Takes cell 0,1 of the layout inherited from IDEOutputPanel, so that slot must still be
		// free at this point.
		getUsedLayout().add(0, 1, new LNLabel(UIText.DE("Das Ausgabeformat entspricht dem Eingabeformat.")));
	}
}
