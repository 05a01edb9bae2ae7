/*
 * Builds the detail-panel section for the CSV file provider. The base section is set up with the
 * CSV help ID. Only when the mode is a detail-panel section are the extra tabs added:
 * configuration, column format, output and debug. The output tab is a small inner class that puts
 * a user-defined output panel, with a CSV wizard action, into its only grid cell and lets that
 * cell take all free space.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers.text;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanelProviderUserDefined;
import com.calnolio.common.dom.script.sections.pipeline.transformers.CSVTextProviderWizardAction;
import com.calnolio.common.dom.script.sections.pipeline.transformers.TextAndCSVTextTransformerColumnFormatTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class CSVFileProviderElementDPSection extends DefaultDOMDPSection {
	
	public CSVFileProviderElementDPSection(final DOMUIContext context, final DOMDPSectionModel validateModel,
			final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
		super(context, validateModel, HelpID.create("ScriptDesigner.CSVFileProvider"), mode, options);

		// Each insertTab(0, ...) puts its tab in front of the ones already inserted, so the final
		// order is the reverse of the calls: configuration, column format, output, debug.
		if (mode.isDPSection()) {
			insertTab(0, new DebugTab(validateModel));
			insertTab(0, new CSVOutputTab(validateModel, context));
			insertTab(0, new TextAndCSVTextTransformerColumnFormatTab(validateModel));
			// Passing true lets the source field offer CalnoLioHTTPConnectionElement as well as
			// file system and HTTP sources.
			insertTab(0, new TextAndCSVFileProviderConfigurationTab(context, validateModel, true));
		}
	}

	/**
	 * Output tab whose single cell holds the output panel, wired to the CSV text provider wizard
	 * action.
	 */
	private static class CSVOutputTab extends DOMDPSectionTab {
		private CSVOutputTab(final DOMDPSectionModel model, final DOMUIContext context) {
			super(true);
			add(0, 0,
					new OutputPanelProviderUserDefined(model, context,
							new CSVTextProviderWizardAction(context, model)), FormLayout.BOTH_FILL);
			// Row 0 and column 0 take any spare space, so the one panel fills the whole tab.
			addRowToFillIfSpaceAvailable(0);
			addColToFillIfSpaceAvailable(0);
		}

		@NotNull
		@Override
		public Symbol getSymbol() {
			// This tab has no symbol of its own.
			return Symbol.NIL;
		}

		@Override
		public Data getTabName() {
			// German caption meaning "Output", the same label the text provider section uses.
			return UIName.DE("Ausgabe");
		}

		@Override
		protected Data getTooltip() {
			return Text.NIL;
		}

		/**
		 * This tab registers no listeners of its own, so there is nothing to release.
		 */
		@Override
		protected void kill() {}
	}

}
