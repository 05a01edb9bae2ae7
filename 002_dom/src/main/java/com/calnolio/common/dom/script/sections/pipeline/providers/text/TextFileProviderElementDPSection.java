/*
 * Builds the detail-panel section for the text file provider using the text file help ID. In
 * detail-panel mode it adds three tabs: configuration, output and debug. The output tab holds a
 * plain output panel with no wizard action.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers.text;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail-panel section for the text file provider; like the CSV section, but with no column format
 * tab and no CalnoLioHTTP source.
 */
public class TextFileProviderElementDPSection extends DefaultDOMDPSection {

	public TextFileProviderElementDPSection(final DOMUIContext context, final DOMDPSectionModel validateModel,
			final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
		super(context, validateModel, HelpID.create("ScriptDesigner.TextFileProvider"), mode, options);

		// Each tab is inserted at index 0, so the last call comes first. The final order is
		// configuration, output, debug.
		if (mode.isDPSection()) {
			insertTab(0, new DebugTab(validateModel));
			insertTab(0, new OutputTab(validateModel, context));
			// false leaves CalnoLioHTTPConnectionElement out of the selectable sources.
			insertTab(0, new TextAndCSVFileProviderConfigurationTab(context, validateModel, false));
		}
	}

	/**
	 * Output tab whose single cell holds a plain OutputPanel, unlike the CSV variant with its
	 * wizard action.
	 */
	private static class OutputTab extends DOMDPSectionTab {
		private OutputTab(final DOMDPSectionModel model, final DOMUIContext context) {
			super(true);
			add(0, 0, new OutputPanel(model, context), FormAlignment.BOTH_FILL);
			// Row 0 and column 0 take all spare space, so the output panel fills the tab.
			addRowToFillIfSpaceAvailable(0);
			addColToFillIfSpaceAvailable(0);
		}

		@NotNull
		@Override
		public Symbol getSymbol() {
			return Symbol.NIL;
		}

		@Override
		public Data getTabName() {
			// German caption meaning "Output", the same as the CSV section's output tab.
			return UIText.DE("Ausgabe");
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
