/*
 * Base for transformer nodes that embed input parameter placeholders, handing all placeholder work
 * to a PlaceholderSupport instance that each constructor creates. Every lifecycle callback (kill,
 * key change, change), the persistence step and validation first run the superclass version and
 * then forward to placeholderSupport, so placeholder references follow renamed or deleted nodes
 * and are saved with the node. Subclasses supply the text that is checked for placeholders by
 * overriding getPlaceholderContainingString.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for all {@link AbstractTransformerNode}s which support
 * placeholders
 */
public abstract class AbstractPlaceholderSupportingTransformerNode extends AbstractTransformerNode
        implements PlaceholderSupporter, InputParameterChangeListener
{
    /**
     * Constructor for regular node initialization
     */
    protected AbstractPlaceholderSupportingTransformerNode(IDEContext ctx, NewNodeConfigurationContainer configuration,
            AbstractPipelineEntryNode.OutputType runType)
    {
        super(ctx, configuration, runType);
        // placeholderSupport is final, so every constructor must assign it; the new-node
        // constructors start with no stored placeholder state.
        placeholderSupport = new PlaceholderSupport(this);
    }

    /**
     * Constructor with desired output columns
     */
    protected AbstractPlaceholderSupportingTransformerNode(IDEContext ctx, NewNodeConfigurationContainer configuration,
            @NotNull ColumnMetaData desiredColumnMetaData)
    {
        super(ctx, configuration, desiredColumnMetaData);

        placeholderSupport = new PlaceholderSupport(this);
    }

    protected AbstractPlaceholderSupportingTransformerNode(ImportHandler importHandler,
            Map<String, Data> wrappedProperties)
    {
        super(importHandler, wrappedProperties);
        // Restores the placeholder state from the same property map that
        // fillInAdditionalProperties writes through fillProperties.
        this.placeholderSupport = new PlaceholderSupport(importHandler, this, wrappedProperties);
    }

    private final PlaceholderSupport placeholderSupport;

    @Override
    public PlaceholderSupport getPlaceholderSupport()
    {
        return this.placeholderSupport;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        // Adds the node classes that placeholders may reference to those the superclass already
        // supports.
        return NodeClassSet.of(super.getSupportedNodeClasses(), PlaceholderSupport.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public void nodeKilled(IDEContext ctx, IDENodeKillContext killContext)
    {
        // The superclass handles its own references first, then the placeholder references to the
        // killed node are handled.
        super.nodeKilled(ctx, killContext);

        this.placeholderSupport.nodeKilled(ctx, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ctx, IDENodeKeyChangeContext keyChangeContext)
    {
        super.nodeKeyChanged(ctx, keyChangeContext);

        // Placeholder references that use the old key are updated after the superclass has
        // processed the key change.
        this.placeholderSupport.nodeKeyChanged(ctx, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ctx, @NotNull IDENode node, PropertyChangeEvent evt)
    {
        super.nodeChanged(ctx, node, evt);

        // Unlike the connection-based base class, change events are forwarded to
        // placeholderSupport as well as to the superclass.
        this.placeholderSupport.nodeChanged(ctx, node, evt);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties)
    {
        super.fillInAdditionalProperties(properties);

        // Placeholder entries are added to the map after the superclass properties, and the import
        // constructor reads them back from there.
        this.placeholderSupport.fillProperties(properties);
    }

    @Override
    protected void doValidate(ValidationResult res, IDEExternalAccessManager extAccessManager)
    {
        super.doValidate(res, extAccessManager);

        // The placeholders are validated against the text returned by
        // getPlaceholderContainingString, after the superclass checks have added their results.
        this.placeholderSupport.validate(res, getPlaceholderContainingString());
    }

    /**
     * Returns a string which should be search for referenced placeholders in a
     * validation
     *
     * @return the string to search for input parameter placeholders
     */
    protected String getPlaceholderContainingString()
    {
        // The default gives no text to check; subclasses that hold placeholder-bearing text
        // override this to return it.
        return null;
    }
}
