/*
 * Detail panel section for the fixed-width text transformer, built on the shared transformer
 * section with its own help entry. In detail panel mode, a ConfigTab is inserted as the first tab.
 * The input/output tab is replaced by a subclass whose output side is an OutputPanel built from
 * the section's context and model.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.fixedwidthtexttransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanel;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.lisa.help.HelpID;

import java.awt.Component;

public class FixedWidthTextTransformerElementDPSection extends AbstractTransformerDPSection
{
    public FixedWidthTextTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options)
    {
        super(context, model, HelpID.create("ScriptDesigner.FixedWidthTextTransformer"), mode, options);

        // The config tab is added only in detail panel mode, and index 0 puts it in front of the
        // other tabs.
        if (mode.isDPSection())
            insertTab(0, new ConfigTab(context, model));
    }

    /**
     * Uses the shared input/output tab, with the output panel swapped in by
     * OutputPanelInputOutputTab.
     */
    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model)
    {
        return new OutputPanelInputOutputTab(context, model);
    }

    /**
     * The only difference from InputOutputTab is the output panel this class creates.
     */
    private static class OutputPanelInputOutputTab extends InputOutputTab
    {
        private OutputPanelInputOutputTab(DOMUIContext context, DOMDPSectionModel model)
        {
            super(context, model);
        }

        @Override
        public Component createOutputPanel(DOMUIContext context, DOMDPSectionModel model)
        {
            return new OutputPanel(model, context);
        }
    }
}
