/*
 * Detail-panel section for the CSV text transformer that adds a configuration tab and a
 * column-format tab ahead of the base tabs and swaps in an input/output tab with a user-defined
 * output panel. The final tab order is configuration, column format, input/output, debug.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanelTransformerUserDefined;
import com.calnolio.lisa.help.HelpID;

import java.awt.Component;

public class CSVTextTransformerElementDPSection extends AbstractTransformerDPSection
{
    public CSVTextTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
            DOMGUIController.Options... options)
    {
        super(context, model, HelpID.create("ScriptDesigner.CSVTransformer"), mode, options);

        if (mode.isDPSection())
        {
            // Inserted at 0 before the configuration tab, so the configuration tab ends up first.
            insertTab(0, new TextAndCSVTextTransformerColumnFormatTab(model));
            insertTab(0, new CSVTextTransformerElementConfigurationTab(model));
        }
    }

    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel dpSectionModel)
    {
        return new OutputPanelInputOutputTab(context, dpSectionModel);
    }

    /**
     * Static nested class, so it holds no reference to the enclosing section; context and model
     * reach it only through constructor arguments.
     */
    private static class OutputPanelInputOutputTab extends InputOutputTab
    {
        private OutputPanelInputOutputTab(DOMUIContext context, DOMDPSectionModel dpSectionModel)
        {
            super(context, dpSectionModel);
        }

        @Override
        public Component createOutputPanel(DOMUIContext context, DOMDPSectionModel dpSectionModel)
        {
            // The create-output-metadata action is built with the same context and model as the
            // panel it belongs to.
            return new OutputPanelTransformerUserDefined(dpSectionModel, new CreateOutputMetaDataAction(context, dpSectionModel), context);
        }
    }
}
