/*
 * A provider node base that owns one connection container and extends every lifecycle hook by
 * first running the parent's handling and then handing the same call to the container. Each
 * constructor builds the container, either fresh for a new node or from the imported property map.
 * Kill, key change, change, validation and property export all keep that super-then-container
 * order. The container therefore sees the node after the base class and its task configuration
 * have processed the event. Connection lookups go straight to the container with the caller's
 * resolver.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeContainer;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeHolder;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractConnectionProviderNode<T extends ConnectionNode>
        extends AbstractProviderNode
        implements ConnectionNodeHolder<T> {

    /**
     * Holds this node's connection reference; final and assigned once per constructor, and used by
     * every hook below.
     */
    private final ConnectionNodeContainer<T> connectionContainer;

    protected AbstractConnectionProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, @NotNull ColumnMetaData columnMetaData) {
        super(ideContext, configurationContainer, columnMetaData);

        // Assigned only after the super constructor returns, so any overridden hook invoked from a
        // superclass constructor would still see this field as null.
        connectionContainer = new ConnectionNodeContainer<>(this);
    }

    protected AbstractConnectionProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, AbstractPipelineEntryNode.OutputType outputType) {
        super(ideContext, configurationContainer, outputType);

        connectionContainer = new ConnectionNodeContainer<>(this);
    }

    public AbstractConnectionProviderNode(ImportHandler importHandler, Map<String, Data> data) {
        super(importHandler, data);

        // Import path: the container rebuilds its state from the same data map the superclass
        // constructor read.
        connectionContainer = new ConnectionNodeContainer<>(this, importHandler, data);
    }

    @Override
    public T getConnectionNode(NodeResolver nodeResolver) {
        // Resolution is left entirely to the container, with the caller's resolver passed through
        // unchanged.
        return connectionContainer.getConnectionNode(nodeResolver);
    }

    @Override
    public ConnectionNodeContainer<T> getConnectionNodeContainer() {
        return connectionContainer;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Merges the parent's accepted node classes with those the container handles, so
        // referenced connection nodes count as supported.
        return NodeClassSet.of(super.getSupportedNodeClasses(), ConnectionNodeContainer.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
        super.nodeKilled(ideContext, nodeKillContext);

        // Runs after the base and task configuration cleanup, so the container reacts last to the
        // removed node.
        connectionContainer.nodeKilled(ideContext, nodeKillContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);

        // Same ordering as kill handling: the base updates its own references first, then the
        // container updates its connection reference to the new key.
        connectionContainer.nodeKeyChanged(ideContext, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode referencedNode, PropertyChangeEvent evt) {
        super.nodeChanged(ideContext, referencedNode, evt);

        // The container receives the identical referenced node and event after the base has
        // processed them.
        connectionContainer.nodeChanged(ideContext, referencedNode, evt);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        // Connection checks append to the same result after the task configuration checks made by
        // the parent.
        connectionContainer.validate(validationResult, externalAccessManager);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInAdditionalProperties(propertyMap);

        // The container writes its entries into the map after the parent's entries are in place.
        connectionContainer.fillPropertyMap(propertyMap);
    }
}
