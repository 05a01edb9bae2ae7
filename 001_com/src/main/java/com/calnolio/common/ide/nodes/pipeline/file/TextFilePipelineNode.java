package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * A {@link FilePipelineNode} that is marked as a text file.
 * <p>
 * Its text file settings are provided by the methods of the {@link TextFileGenericData} interface.
 */
public interface TextFilePipelineNode extends FilePipelineNode, TextFileGenericData<TextFileGenericDataDelegate>, PlaceholderSupporter {

    /**
     * Replaces occurrences of placeholders inside the passed string, using this node's
     * placeholder support.
     */
    @Override
    default String getText(String input, NodeResolver resolver, DataProvider provider) {
        // The input is passed through the node's placeholder support, so placeholder resolution
        // follows whatever that support provides.
        return this.getPlaceholderSupport().replace(input, resolver, provider);
    }
}
