/*
 * Marks an IDE node that can build its own code completion.
 */
package com.calnolio.common.ide.editor.develop.completion;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.template.IDETemplateManager;

/**
 * Node that supports the creation of auto-completion.
 */
public interface AutoCompleteSupplierNode extends IDENode {

    /**
     * Called by AutoCompletionSupport only when no completion is cached for this node's UUID.
     */
    AbstractCodeCompletion generateCodeCompletion(IDETemplateManager templateManager, NodeResolver nodeResolver);
}
