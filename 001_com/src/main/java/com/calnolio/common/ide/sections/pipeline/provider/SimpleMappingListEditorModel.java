package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.transformer.SimpleOutputToInputMappingListEditorModel;

/**
 * List editor model for a list of simple mappings.
 * */
public class SimpleMappingListEditorModel extends SimpleOutputToInputMappingListEditorModel<SimpleOutputToInputMapping> {

    /**
     * Constructs a new {@link SimpleMappingListEditorModel}.
     * @param ideContext The current IDE context.
     * @param dpSectionModel The section model of the current property panel section.
     * @param listPropertyKey The name of the list property.
     * */
    public SimpleMappingListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel,
                                        String listPropertyKey) {
        // Passes 0 where the resource entry model passes 1, and uses the shared default column
        // list.
        super(ideContext, dpSectionModel, listPropertyKey, 0, SIMPLE_DEFAULT_COLUMN_LIST);
    }

    /**
     * Mappings are never created by the user; reaching this throws.
     */
    @Override
    protected SimpleOutputToInputMapping createNewRowObject(int i, Object o) {
        throw new UnsupportedOperationException("snh - not supported to create a new output mapping.");
    }

    @Override
    protected SimpleOutputToInputMapping createCopy(SimpleOutputToInputMapping simpleOutputToInputMapping) {
        // Copies through the mapping's copy constructor so edits do not reach the original.
        return new SimpleOutputToInputMapping(simpleOutputToInputMapping);
    }
}
