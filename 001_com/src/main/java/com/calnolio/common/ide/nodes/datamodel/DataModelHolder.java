package com.calnolio.common.ide.nodes.datamodel;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;

/**
 * Interface for {@link IDENode}s which contain a {@link DataModelContainer}
 *
 */
public interface DataModelHolder<T extends IDEDataModelNode> extends IDENode {

    /**
     * Returns the container that owns this node's data model reference.
     */
    DataModelContainer<T> getDataModelContainer();

    /**
     * Resolves the referenced data model node through the given resolver.
     */
    T getDataModelNode(NodeResolver nodeResolver);
}
