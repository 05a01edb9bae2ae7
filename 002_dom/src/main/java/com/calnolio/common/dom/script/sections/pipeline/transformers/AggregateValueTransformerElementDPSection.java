/*
 * Detail-panel section for the aggregate-values transformer that puts a configuration tab first
 * and uses a fixed-output tab in place of the default input/output tab.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputFixedOutputTab;
import com.calnolio.lisa.help.HelpID;

public class AggregateValueTransformerElementDPSection extends AbstractTransformerDPSection
{
    public AggregateValueTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
            DOMGUIController.Options... options)
    {
        super(context, model, HelpID.create("ScriptDesigner.AggregateValuesTransformer"), mode, options);

        if (mode.isDPSection())
        {
            // Inserted after the base constructor has added its tabs, so the order becomes this
            // config tab, then the fixed-output tab, then the debug tab.
            insertTab(0, new AggregateValuesConfigTab(model));
        }
    }

    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel dpSectionModel)
    {
        return new InputFixedOutputTab(dpSectionModel, context);
    }
}
