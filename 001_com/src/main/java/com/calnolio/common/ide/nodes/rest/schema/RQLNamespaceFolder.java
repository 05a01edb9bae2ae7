/*
 * Directory node in the RQL resource tree that acts as a namespace and is its own original when
 * resolved as a resource wrapper. It reports the namespace-folder meta info id as its own type,
 * but the plain resource-directory id when asked for its original type. It has no node class type
 * and always reports itself as in use.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;
import com.calnolio.common.ide.nodes.rest.RQLDirectoryNode;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class RQLNamespaceFolder extends RQLDirectoryNode implements NamespaceNode, ResourceWrapper {

    public RQLNamespaceFolder(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container);
    }

    public RQLNamespaceFolder(ImportHandler handler, Map<String, Data> map) {
        super(handler, map);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.NONE;
    }

    @Override
    public NodeID getOriginalNodeMetaInfoID(NodeResolver nodeResolver) {
        // Callers that ask for the original type see a plain resource directory, while
        // getNodeMetaInfoID keeps the folder identity.
        return IDENodeMetaInfo.NODE_ID_RQL_RESOURCE_DIRECTORY_NODE;
    }

    @Override
    public IDEResourceDefinition getOriginal(NodeResolver resolver) {
        // No indirection is involved: the folder is its own original, unlike
        // RQLNamespaceResourceWrapper, which resolves a stored reference.
        return this;
    }

    @Override
    public boolean inUse() {
        return true;
    }
}
