/*
 * Combines text file pipeline behavior with CSV column settings served by
 * CSVGenericColumnDataDelegate.
 */
package com.calnolio.common.ide.nodes.pipeline.file;

public interface CSVPipelineNode extends TextFilePipelineNode, CSVGenericColumnData<CSVGenericColumnDataDelegate> {
}
