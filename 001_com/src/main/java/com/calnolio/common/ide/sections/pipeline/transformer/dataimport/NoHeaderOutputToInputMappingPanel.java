/*
 * Mapping panel without a caption: it always passes fixedRows as true and HeaderOrientation.NONE,
 * so rows can't be added, removed or moved and the layout leaves out the headline.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.dataimport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

import ln.base_data.Data;
import ln.base_data.text.Text;

/**
 * OutputToInputMappingPanel without headline.
 * 
 */
public class NoHeaderOutputToInputMappingPanel extends OutputToInputMappingPanel
{
    public NoHeaderOutputToInputMappingPanel (IDEContext ideContext, IDEDPSectionModel dpSectionModel, String dpKey, ListEditorModel model)
    {
        super(ideContext, dpSectionModel, model, dpKey, true, HeaderOrientation.NONE);
    }

    @Override
    protected Data getHeadline()
    {
        // Not shown under NONE orientation, but the @NotNull contract still requires a non-null
        // value.
        return Text.NIL;
    }
}
