package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.List;

/**
 * implementors of this interface have to create Java source code
 */
interface SourceCodeFillable {

    /**
     * Writes this node's Java source into the filler; the property order is passed through as
     * given.
     */
    void fillSourceCode(IDESourceCodeFiller f, NodeResolver resolver, List<String> propertyOrder);
}
