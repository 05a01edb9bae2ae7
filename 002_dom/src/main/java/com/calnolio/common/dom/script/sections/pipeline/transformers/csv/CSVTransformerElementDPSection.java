/*
 * Detail panel section for the CSV transformer that passes a CSV help id to the shared transformer
 * section and, in detail-panel mode, adds the two CSV tabs in front of the inherited ones.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.csv;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.lisa.help.HelpID;

public class CSVTransformerElementDPSection extends AbstractTransformerDPSection {

    public CSVTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(context, model, HelpID.create("ScriptDesigner.CSVInsertTransformer"), mode, options);
        if (mode.isDPSection()) {
            // Both tabs go to index 0, so the configuration tab, inserted second, ends up first
            // and the column format tab second.
            insertTab(0, new CSVTransformerColumnFormatTab(model));
            insertTab(0, new CSVTransformerConfigurationTab(model, context));
        }
    }

    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext uiContext, DOMDPSectionModel model) {
        // Input and output columns are shown as identical.
        return new InputEqualsOutputTab(model, uiContext);
    }
}
