/*
 * A connection provider node that also supports placeholders. It stacks a placeholder helper on
 * top of the connection container inherited from its parent. Each lifecycle hook runs the parent
 * chain first (base node, task configuration, connection container) and only then notifies the
 * placeholder helper. The placeholder helper is built from the import map on the import path, or
 * fresh otherwise. Supported node classes and exported properties are the union of the parent's
 * and the helper's. Validation is inherited unchanged.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPlaceholderSupportingConnectionProviderNode<T extends ConnectionNode>
        extends AbstractConnectionProviderNode<T>
        implements PlaceholderSupporter, InputParameterChangeListener {

    /**
     * Final and set in each constructor after the connection container already exists, so the
     * helper can rely on the parent being fully built.
     */
    private final PlaceholderSupport placeholderSupport;

    protected AbstractPlaceholderSupportingConnectionProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, @NotNull ColumnMetaData columnMetaData) {
        super(ideContext, configurationContainer, columnMetaData);

        // The helper gets this node as its owner so it can act on behalf of this node.
        placeholderSupport = new PlaceholderSupport(this);
    }

    protected AbstractPlaceholderSupportingConnectionProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, AbstractPipelineEntryNode.OutputType outputType) {
        super(ideContext, configurationContainer, outputType);

        placeholderSupport = new PlaceholderSupport(this);
    }

    protected AbstractPlaceholderSupportingConnectionProviderNode(ImportHandler importHandler, Map<String, Data> data) {
        super(importHandler, data);

        // Rebuilds placeholder state from the same import map the parent constructors consumed.
        placeholderSupport = new PlaceholderSupport(importHandler, this, data);
    }

    @Override
    public final PlaceholderSupport getPlaceholderSupport() {
        return placeholderSupport;
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
        super.nodeKilled(ideContext, nodeKillContext);

        // Placeholder cleanup runs last, after task configuration and connection references have
        // reacted to the removed node.
        placeholderSupport.nodeKilled(ideContext, nodeKillContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);

        // The helper updates any stored keys after every parent holder has done so.
        placeholderSupport.nodeKeyChanged(ideContext, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode referencedNode, PropertyChangeEvent evt) {
        super.nodeChanged(ideContext, referencedNode, evt);

        // Forwarded after the parent chain so placeholder handling sees the same event last.
        placeholderSupport.nodeChanged(ideContext, referencedNode, evt);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds the node classes the placeholder helper references to those accepted by the
        // connection and task layers.
        return NodeClassSet.of(super.getSupportedNodeClasses(), PlaceholderSupport.SUPPORTED_NODE_CLASSES);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInAdditionalProperties(propertyMap);

        // Placeholder entries go into the map after the task configuration and connection entries.
        placeholderSupport.fillProperties(propertyMap);
    }
}
