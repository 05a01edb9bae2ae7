/*
 * Runs a node type's edit-controller property setup, with no arguments or result.
 */
package com.calnolio.common.ide.nodes.spi;

@FunctionalInterface
public interface IDENodePropertyInitializer {
    
    void initEditControllerProperties();
    
}
