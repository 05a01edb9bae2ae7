package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;

import java.util.Map;

import ln.base_data.Data;

/**
 * A specialized task node supporting ui parameter value placeholders and a
 * static connection reference.
 *
 * @param <T>
 * 		the concrete type of node handling connection references of this task.
 */
public abstract class AbstractPlaceHolderSupportingConnectionTaskNode<T extends ConnectionNode>
        extends AbstractConnectionTaskNode<T> implements PlaceholderSupporter, InputParameterChangeListener {
    /** The container to handle placeholders and validation. */
    private final PlaceholderSupport placeholderSupport;

    /**
     * Creates a new node with the given context and configuration.
     *
     * @param context
     * 		the node context.
     * @param config
     * 		the configuration.
     */
    protected AbstractPlaceHolderSupportingConnectionTaskNode(IDEContext context,
                                     NewNodeConfigurationContainer config) {
        super(context, config);
        // Placeholder support is created after the connection container exists, because the
        // superclass constructor finishes first.
        placeholderSupport = new PlaceholderSupport(this);
    }

    /**
     * Creates a new node using the data of the specified property map.
     *
     * @param importHandler
     * 		the import handler.
     * @param propertyMap
     * 		the property map.
     */
    protected AbstractPlaceHolderSupportingConnectionTaskNode(ImportHandler importHandler,
                                     Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
        // Placeholder data is read from the same map after the task configuration and connection
        // reference have been read.
        placeholderSupport = new PlaceholderSupport(importHandler, this, propertyMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final PlaceholderSupport getPlaceholderSupport() {
        return placeholderSupport;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // The supported classes build up in layers: task configuration, then connection, then
        // placeholder classes.
        return NodeClassSet.of(super.getSupportedNodeClasses(), PlaceholderSupport.SUPPORTED_NODE_CLASSES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        // This runs after the task configuration and connection handling, so placeholders are
        // updated last.
        placeholderSupport.nodeKilled(context, killContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeInformation) {
        super.nodeKeyChanged(context, keyChangeInformation);
        placeholderSupport.nodeKeyChanged(context, keyChangeInformation);
    }

    /**
     * Adds the additional data of this node to the specified map.
     *
     * @param map
     * 		the map to add the additional data of this node to.
     */
    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> map) {
        super.fillInFurtherAdditionalProperties(map);
        // Placeholder properties are written after the connection properties, so a shared key
        // would be overwritten by the placeholder value.
        placeholderSupport.fillProperties(map);
    }
}
