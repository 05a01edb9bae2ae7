/*
 * Implementations supply node type builders, extra parent-to-child permissions keyed by parent
 * NodeID, and legacy handlers registered on a DefaultIDEProjectLegacyHandler for a given IDE
 * version.
 */
package com.calnolio.common.ide.nodes.spi;

import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.DefaultIDEProjectLegacyHandler;

import java.util.List;
import java.util.Map;

import ln.base_lang.MultipleInstancesAllowedService;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public interface IDENodeMetaInfoService extends MultipleInstancesAllowedService {
    
    @NotNull
    List<IDENodeMetaInfoBuilder> getIDENodeMetaInfoBuilders();
    
    @NotNull
    Map<NodeID, List<NodeID>> getExternalAddableChildren();
    
    void registerNodeLegacyHandlers(IDEVersion version, DefaultIDEProjectLegacyHandler handler);
    
}
