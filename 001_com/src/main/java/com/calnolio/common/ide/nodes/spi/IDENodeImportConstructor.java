/*
 * Rebuilds a node of type T from an ImportHandler and a map of property data keyed by string,
 * given as a constructor reference.
 */
package com.calnolio.common.ide.nodes.spi;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;

import java.util.Map;

import ln.base_data.Data;

@FunctionalInterface
public interface IDENodeImportConstructor<T extends AbstractIDENode> {
    
    T createInstance(ImportHandler importHandler, Map<String, Data> propertyDataMap);
    
}
