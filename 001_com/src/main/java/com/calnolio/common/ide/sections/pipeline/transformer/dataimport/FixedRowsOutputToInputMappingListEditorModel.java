/*
 * List editor model for output-to-input mappings whose rows are fixed: it starts from the default
 * column list, refuses to create rows and copies existing rows through the OutputToInputMapping
 * copy constructor.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.dataimport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.OutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.transformer.OutputToInputMappingListEditorModel;

/**
 * ListEditorModel for output-to-input-column mapping.
 * 
 */
class FixedRowsOutputToInputMappingListEditorModel extends OutputToInputMappingListEditorModel<OutputToInputMapping>
{
    FixedRowsOutputToInputMappingListEditorModel (IDEContext ideContext, IDEDPSectionModel dpSectionModel, String propertyName)
    {
        super(ideContext, dpSectionModel, 0, DEFAULT_COLUMN_LIST, propertyName);
    }

    @Override
    protected OutputToInputMapping createNewRowObject (int row, Object newValue)
    {
        // Adding a row always throws, so a panel using this model must hide its add controls;
        // OutputToInputMappingPanel does this when fixedRows is true.
        throw new UnsupportedOperationException("no add allowed");
    }

    @Override
    protected OutputToInputMapping createCopy (OutputToInputMapping outputToInputColumnMapping)
    {
        return new OutputToInputMapping(outputToInputColumnMapping);
    }
}
