package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.nodes.NodeResolver;

/**
 * An object that generates source code. The method
 * {@link #fillSourceCode(IDESourceCodeFiller, NodeResolver)}
 * puts the generated text to a filler that accumulates the source code.
 */
public interface SourceCodeGenerator
{
    /**
     * Appends its source code.
     * 
     * @param filler
     *            representation for the transport of source code
     * @param resolver
     *            gives access to other nodes
     */
    public abstract void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver);
}
