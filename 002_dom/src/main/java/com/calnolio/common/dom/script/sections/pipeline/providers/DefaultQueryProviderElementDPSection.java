/*
 * Detail section for a query provider. In detail-panel mode it shows three tabs in order: the
 * config tab supplied by the caller, an "Ausgabe" (output) tab and a debug tab. The output tab
 * wraps a user-defined output panel. That panel receives the wizard action the config tab creates
 * for this model.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanelProviderUserDefined;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class DefaultQueryProviderElementDPSection extends DefaultDOMDPSection {

    private static class OutputSectionTab extends DOMDPSectionTab {

        private OutputSectionTab(DOMUIContext uiContext, DOMDPSectionModel model,
                AbstractWizardUserAction abstractWizardUserAction) {
            super(true);
            final OutputPanelProviderUserDefined output =
                    new OutputPanelProviderUserDefined(model, uiContext, abstractWizardUserAction);

            // The output panel fills both directions, and row 0 and column 0 take any extra space.
            add(0, 0, output, FormAlignment.BOTH_FILL);
            addRowToFillIfSpaceAvailable(0);
            addColToFillIfSpaceAvailable(0);
        }

        @Override
        @NotNull
        public Symbol getSymbol() {
            // Returns NIL, the same empty value used for the tooltip below.
            return Symbol.NIL;
        }

        @Override
        public Data getTabName() {
            return UIText.DE("Ausgabe");
        }

        @Override
        protected Data getTooltip() {
            return Text.NIL;
        }

        @Override
        protected void kill() {
        }
    }

    public DefaultQueryProviderElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpID, QueryProviderElementConfigTab configTab, DOMGUIController.Options... options) {
        super(uiContext, model, helpID, mode, options);

        if (mode.isDPSection()) {

            // Each tab is inserted at index 0, so the last one inserted ends up first. Inserting
            // debug, then output, then config gives the order config, output, debug.
            insertTab(0, new DebugTab(model));

            OutputSectionTab outputSectionTab = new OutputSectionTab(uiContext, model,
                    configTab.createOutputWizardUserAction(model));
            insertTab(0, outputSectionTab);

            insertTab(0, configTab);
        }
    }
}
