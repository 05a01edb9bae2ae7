/*
 * Builds the detail-panel section for the column-to-row transformer on top of the shared
 * transformer section. The superclass gets the context, model, help ID, mode and options, and this
 * class supplies the transformer tab and a fixed-output input/output tab.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.columntorowtransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputFixedOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.lisa.help.HelpID;

public class ColumnToRowTransformerElementDPSection extends AbstractTransformerDPSection {


	public ColumnToRowTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
                                                  DOMGUIController.Options... options) {
		super(context, model, HelpID.create("ScriptDesigner.ColumnToRowTransformer"), mode, options);

		// The transformer tab is added only in detail-panel mode, and at index 0, ahead of any tab
		// already in the section.
		if (mode.isDPSection()) {
			insertTab(0, new ColumnToRowTransformerTab(context, model));
		}
	}


	@Override
	protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model) {
		return new InputFixedOutputTab(model, context);
	}


}
