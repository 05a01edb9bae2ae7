/*
 * Base for transformer nodes that use a ConnectionNode and support placeholders. The connection is
 * held in a NodeReference that is persisted under PROPERTY_TRANSFORMER_CONNECTION_NODE. The
 * listener callbacks keep that reference consistent: a killed target clears the property within
 * the current action, and a changed key is re-pointed through a NodeKeyUpdateAction. Kill and
 * key-change events are also forwarded to PlaceholderSupport. Edits made through the edit
 * controller reach setConnectionNode via ConnectionPropertyChangeOperation, which
 * initEditControllerProperties registers. Validation reports an error when the connection is
 * unset, cannot be resolved, or fails its own validation.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.editor.develop.completion.AbstractCodeCompletion;
import com.calnolio.common.ide.editor.develop.completion.AutoCompleteSupplierNode;
import com.calnolio.common.ide.editor.develop.completion.StandardCompletion;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.tasks.resource.ResConnection;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.template.IDETemplateManager;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for all {@link AbstractTransformerNode}s which use a connection to
 * an external system
 */
public abstract class AbstractConnectionTransformerNode extends AbstractTransformerNode
        implements IDENodeListener, PlaceholderSupporter, AutoCompleteSupplierNode, InputParameterChangeListener
{
    /**
     * Initializes the controller for this class by registering the property
     * change operation for the {@link #PROPERTY_TRANSFORMER_CONNECTION_NODE}
     * property
     */
    public static void initEditControllerProperties()
    {
        // The inherited operations are registered first, so calling only this initializer also
        // covers the superclass properties.
        AbstractTransformerNode.initEditControllerProperties();

        IDENodeEditController.ensurePropertyChangeOperation(new ConnectionPropertyChangeOperation());
    }

    protected AbstractConnectionTransformerNode(IDEContext ctx, NewNodeConfigurationContainer configuration,
            AbstractPipelineEntryNode.OutputType outputType)
    {
        super(ctx, configuration, outputType);
        // placeholderSupport is final, so each constructor must assign it; the new-node
        // constructors start it empty.
        placeholderSupport = new PlaceholderSupport(this);
    }

    protected AbstractConnectionTransformerNode(IDEContext ctx, NewNodeConfigurationContainer configuration,
            @NotNull ColumnMetaData columnMetaData)
    {
        super(ctx, configuration, columnMetaData);
        placeholderSupport = new PlaceholderSupport(this);
    }

    protected AbstractConnectionTransformerNode(ImportHandler importHandler, Map<String, Data> wrappedProperties)
    {
        super(importHandler, wrappedProperties);
        // connectionNodeReference is created by its field initializer, which runs right after
        // super returns, so it already exists here. It is restored from the UUID stored under the
        // same key that fillInAdditionalProperties writes.
        this.connectionNodeReference.initByUUID(importHandler, wrappedProperties, PROPERTY_TRANSFORMER_CONNECTION_NODE, this);
        this.placeholderSupport = new PlaceholderSupport(importHandler, this, wrappedProperties);
    }

    /**
     * Used in subclasses to identify the connection used for use within the
     * node
     */
    public static final String PROPERTY_TRANSFORMER_CONNECTION_NODE = "transformerConnectionNodeReference";

    /**
     * The reference is owned by this node, which is passed both here and to initByUUID and
     * setNewNode.
     */
    private final NodeReference<ConnectionNode> connectionNodeReference = new NodeReference<>(this);

    private final PlaceholderSupport placeholderSupport;

    @Override
    public void nodeChanged(IDEContext ctx, @NotNull IDENode node, PropertyChangeEvent evt)
    {
        super.nodeChanged(ctx, node, evt);

        // Any change reported by a watched node triggers revalidation of this node, because
        // doValidate depends on the state of the referenced connection.
        ctx.getNodeManager().scheduleValidation(this);
    }

    @Override
    public void nodeKilled(IDEContext ctx, IDENodeKillContext killContext)
    {
        super.nodeKilled(ctx, killContext);

        // The killed node is matched by its dashboard data key. Only a kill of the referenced
        // connection clears the property; other kills are just passed on to placeholderSupport.
        if (this.connectionNodeReference.pointsToNode(killContext.getDashboardDataKey()))
        {
            // Clearing goes through the property-change mechanism with a null value inside the
            // current action, instead of changing the reference directly.
            PropertyChangeAction.executeWithCurrentAction(ctx, this, PROPERTY_TRANSFORMER_CONNECTION_NODE, null);
        }

        this.placeholderSupport.nodeKilled(ctx, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ctx, IDENodeKeyChangeContext keyChangeContext)
    {
        super.nodeKeyChanged(ctx, keyChangeContext);

        if (connectionNodeReference.pointsToNode(keyChangeContext.getOldNodeKey()))
        {
            // The lambda always returns this node's connection reference, so the key update
            // applies only to it; placeholder references are updated separately below.
            ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx,
                    new NodeKeyUpdateAction(this, n -> connectionNodeReference, keyChangeContext));
        }

        this.placeholderSupport.nodeKeyChanged(ctx, keyChangeContext);
    }

    public ConnectionNode getConnectionNode(NodeResolver nodeResolver)
    {
        // Can return null when the reference is unset or cannot be resolved; doValidate checks for
        // both cases.
        return connectionNodeReference.getNode(nodeResolver);
    }

    @Override
    public final PlaceholderSupport getPlaceholderSupport()
    {
        return placeholderSupport;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        // Adds the node classes that placeholders may reference to those the superclass already
        // supports.
        return NodeClassSet.of(super.getSupportedNodeClasses(), PlaceholderSupport.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public AbstractCodeCompletion generateCodeCompletion(IDETemplateManager tmgr, NodeResolver nodeResolver)
    {
        // Completion here is standard template completion and does not depend on the node resolver
        // or the connection.
        return new StandardCompletion(tmgr);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties)
    {
        super.fillInAdditionalProperties(properties);

        // Written under the same key that the import constructor reads, so a saved and reloaded
        // node keeps its connection.
        this.connectionNodeReference.fillPropertiesMap(PROPERTY_TRANSFORMER_CONNECTION_NODE, properties);
        this.placeholderSupport.fillProperties(properties);
    }

    @Override
    protected void doValidate(ValidationResult res, IDEExternalAccessManager externalAccessManager)
    {
        super.doValidate(res, externalAccessManager);

        // Two cases give the same missing-connection error: no reference at all, or a reference
        // that no longer resolves to a node.
        if (!connectionNodeReference.isSet())
        {
            res.error(getConnectionMissingMessage());
        }
        else
        {
            // an invalid connection is also invalid for this node

            ValidationResult connectionResult = ValidationResult.createValid();
            // The connection is validated into its own result, so its individual messages are not
            // copied here. Only an ERROR state adds a single invalid-connection error; warnings
            // from the connection are not passed on.
            ConnectionNode connectionNode = connectionNodeReference.getNode(externalAccessManager.getNodeResolver());
            if (connectionNode != null)
            {
                connectionNode.validate(connectionResult, externalAccessManager);
                if (connectionResult.getValidationState() == IDENodeValidationState.ERROR)
                {
                    res.error(ResConnection.INVALID_CONNECTION_ERROR_MESSAGE);
                }
            }
            else
            {
                res.error(getConnectionMissingMessage());
            }
        }
    }

    /**
     * Returns the message to return as an error if the validation fails, because the
     * connection misses
     *
     * @return the error message in case the used connection is missing
     */
    @NotNull
    protected UIText getConnectionMissingMessage()
    {
        // Subclasses may override this to give a more specific message; both missing-connection
        // paths in doValidate use it.
        return UIText.DE("Bitte w\u00e4hlen Sie eine Verbindung!");
    }

    /**
     * Lets the edit controller read and write the private connection reference through the
     * property name, under the node's usual change handling.
     */
    private static class ConnectionPropertyChangeOperation
            extends AbstractPropertyChangeOperation<AbstractConnectionTransformerNode, ConnectionNode>
    {

        @Override
        public String getPropertyName()
        {
            return AbstractConnectionTransformerNode.PROPERTY_TRANSFORMER_CONNECTION_NODE;
        }

        @Override
        public ConnectionNode getValue(IDEContext ctx, AbstractConnectionTransformerNode node)
        {
            // The current value is resolved with the context's node resolver, so an unresolvable
            // reference reads as null.
            return node.getConnectionNode(ctx.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ctx, AbstractConnectionTransformerNode node, ConnectionNode oldValue,
                ConnectionNode newValue)
        {
            // Returns whether the connection actually changed, as decided by setConnectionNode.
            return node.setConnectionNode(ctx, newValue);
        }

    }

    private boolean setConnectionNode(IDEContext ctx, @Nullable ConnectionNode connectionNode)
    {
        // When the reference already points to the given node (null included), nothing is set and
        // false is returned; otherwise the result of setNewNode is passed on.
        final boolean changed = !connectionNodeReference.pointsToNode(connectionNode);

        if (!changed)
        {
            return false;
        }

        return connectionNodeReference.setNewNode(connectionNode,
                ctx.getExternalAccessManager().getNodeResolver(), this);
    }
}
