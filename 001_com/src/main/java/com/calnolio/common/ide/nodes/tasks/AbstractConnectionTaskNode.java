package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeContainer;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeHolder;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * A specialized task node supporting static connection references.
 *
 * @param <T>
 * 		the concrete type of node handling connection references of this task.
 */
public abstract class AbstractConnectionTaskNode<T extends ConnectionNode>
        extends AbstractTaskNode implements IDENodeListener, RowBuilderConfigIDENode, ConnectionNodeHolder<T> {
    /** The row builder for this task. The connection reference must be configured. */
    private static final List<RowBuilder> defaultRowBuilders =
            Arrays.asList(new RowBuilder[]{ConnectionReferenceRowBuilder.DEFAULT_ROW_BUILDER});

    /** The holder of the connection reference. */
    private final ConnectionNodeContainer<T> connectionNodeContainer;

    /**
     * Creates a new node with the given context and configuration.
     *
     * @param context
     * 		the node context.
     * @param config
     * 		the configuration.
     */
    protected AbstractConnectionTaskNode(IDEContext context,
                                         NewNodeConfigurationContainer config) {
        // The container is created only after the superclass constructor returns, so any
        // superclass code that runs during construction and reaches the connection container sees
        // it still null.
        super(context, config);
        connectionNodeContainer = new ConnectionNodeContainer<>(this);
    }

    /**
     * Creates a new node using the data of the specified property map.
     *
     * @param importHandler
     * 		the import handler.
     * @param propertyMap
     * 		the property map.
     */
    protected AbstractConnectionTaskNode(ImportHandler importHandler,
                                         Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
        // Reads the connection reference from the same property map that fillPropertyMap writes,
        // so import and export must agree on its keys.
        connectionNodeContainer = new ConnectionNodeContainer<>(this, importHandler, propertyMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getConnectionNode(NodeResolver nodeResolver) {
        return connectionNodeContainer.getConnectionNode(nodeResolver);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Every instance returns the same shared fixed-size list, so callers cannot add or remove
        // builders, and setting an element would affect every node of this type.
        return defaultRowBuilders;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionNodeContainer<T> getConnectionNodeContainer() {
        return connectionNodeContainer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Combines the task configuration classes with the connection classes, so nodes of either
        // kind count as supported references.
        return NodeClassSet.of(super.getSupportedNodeClasses(), ConnectionNodeContainer.SUPPORTED_NODE_CLASSES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        // The superclass runs first, which updates the task configuration before the connection
        // reference sees the kill.
        connectionNodeContainer.nodeKilled(context, killContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeInformation) {
        super.nodeKeyChanged(context, keyChangeInformation);
        connectionNodeContainer.nodeKeyChanged(context, keyChangeInformation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
        super.nodeChanged(context, changedNode, event);
        // The superclass call also schedules revalidation, so the connection container is updated
        // after the schedule is made but within the same call.
        connectionNodeContainer.nodeChanged(context, changedNode, event);
    }

    /**
     * Adds the additional data of this node to the specified map.
     *
     * @param map
     * 		the map to add the additional data of this node to.
     */
    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> map) {
        // This does not call super; the superclass hook is empty, but a new intermediate class
        // would need to chain it.
        connectionNodeContainer.fillPropertyMap(map);
    }

    /**
     * Executes this abstract connection task's further validation.
     *
     * @param vr
     * 		the {@code ValidationResult} to add problems to and whose <i>valid</i> state may be
     *        changed.
     * @param externalAccessManager
     * 		the external access manager allowing access to external information
     *        like other IDE nodes.
     */
    @Override
    protected void doFurtherValidation(ValidationResult vr, IDEExternalAccessManager externalAccessManager) {
        super.doFurtherValidation(vr, externalAccessManager);
        // Connection checks come after the superclass checks, so their problems are added to the
        // result after the task configuration problems.
        connectionNodeContainer.validate(vr, externalAccessManager);
    }
}
