/*
 * Creates a new node of type T from the IDE context and the new-node configuration; builders take
 * it as a constructor reference.
 */
package com.calnolio.common.ide.nodes.spi;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;

@FunctionalInterface
public interface IDENodeDefaultConstructor<T extends AbstractIDENode> {
    
    T createInstance(IDEContext ideContext, NewNodeConfigurationContainer nodeConfigurationContainer);
    
}
