/*
 * A thin abstract layer between TransformerElement and the pipeline transformers. Its three
 * constructors pass their arguments unchanged to the matching TransformerElement constructors: one
 * for new elements, one for elements loaded from XML, and one for a given pipeline output type.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;

import ln.xml.LNElement;

public abstract class AbstractPipelineTransformerElement extends TransformerElement {

    protected AbstractPipelineTransformerElement() {
        super();
    }

    protected AbstractPipelineTransformerElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
    }

    protected AbstractPipelineTransformerElement(PipelineEntryElement.OutputType outputType) {
        super(outputType);
    }
}
