/*
 * Detail section for an XML text transformer. In detail-panel mode it puts an
 * XMLTextTransformerConfigurationTab in front of the base-class tabs. It also supplies its own
 * input/output tab, which keeps the inherited input side and builds the output side as a plain
 * OutputPanel on the same section model and UI context.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanel;
import com.calnolio.lisa.help.HelpID;

import java.awt.Component;

public class XMLTextTransformerElementDPSection extends AbstractTransformerDPSection {

	public XMLTextTransformerElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sm, DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{
		super(uiContext, sm, HelpID.create("ScriptDesigner.XMLTransformer"), mode, options);

		if (mode.isDPSection()) {
			// Index 0 puts the configuration tab first; other modes only get the tabs the base
			// class adds.
			insertTab(0, new XMLTextTransformerConfigurationTab(sm));
		}
	}

	@Override
	protected DOMDPSectionTab createInputOutputTab(DOMUIContext domCtx, DOMDPSectionModel sectionModel) {
		return new XMLTextOutputTab(domCtx, sectionModel);
	}

	private static class XMLTextOutputTab extends InputOutputTab {
		private XMLTextOutputTab(DOMUIContext domCtx, DOMDPSectionModel sectionModel) {
			super(domCtx, sectionModel);
		}

		/**
		 * Called by InputOutputTab to build the output side; the context and model passed in are
		 * handed to the panel unchanged.
		 */
		@Override
		public Component createOutputPanel(final DOMUIContext uiContext, final DOMDPSectionModel sectionModel) {
			return new OutputPanel(sectionModel, uiContext);
		}
	}
}
