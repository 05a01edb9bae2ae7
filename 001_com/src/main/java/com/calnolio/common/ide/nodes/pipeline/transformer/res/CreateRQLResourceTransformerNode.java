/*
 * Configures a pipeline step that creates RQL resources, either from a URI given as individual
 * input or from a URI derived from a chosen RQL class. The class is kept in a NodeReference that
 * is restored on import and written back in fillInAdditionalProperties. It is changed only through
 * RQLClassNodePropertyOperation, and it is cleared or rekeyed when the target node is deleted or
 * renamed. At run time composeReferenceURIString finds the resource module whose schema tree
 * contains the class and builds the prefix from the module's IMDB alias and the class's path
 * segment. Validation requires at least one IMDB module leading to the class, and no start element
 * may use two such modules.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.AbstractConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectClassNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectNode;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.rql.CreateRQLResourceConfigurationTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.ResourceModule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateRQLResourceTransformerNode extends AbstractResourceTransformerNode
{
    /**
     * Key under which the referenced class is persisted and under which property change actions
     * address the reference; nodeKilled and individualInputChanged pass it with null to clear the
     * reference.
     */
    public static final String PROPERTY_RQL_CLASS_NODE_REFERENCE = "RQLClassNodeReference";

    /**
     * Output column metadata handed to the superclass by the new-node constructor: a single column
     * named "URIPath" of the user-defined URIPath type.
     */
    private static final ColumnMetaData uriPathColumnMetaData = new ColumnMetaData( //
            ColumnConfiguration.createBuilder( //
                    new DataColumn( "URIPath", UserDefinedDataType.valueOf( (DataType)URIPath.TYPE ), true )
            ).build()
    );

    /**
     * Stores the chosen class as a reference that must be resolved through a NodeResolver on every
     * access; validation requires it to be set unless individual input is on.
     */
    private final NodeReference<RQLObjectClassNode> rqlClassNodeReference = new NodeReference<>( this );

    public CreateRQLResourceTransformerNode( IDEContext context, NewNodeConfigurationContainer configContainer )
    {
        super( context, configContainer, uriPathColumnMetaData );
    }

    /**
     * Import path: the superclass restores the shared properties first, then the class reference
     * is restored from the entry stored under PROPERTY_RQL_CLASS_NODE_REFERENCE.
     */
    public CreateRQLResourceTransformerNode( ImportHandler importHandler, Map<String, Data> propertiesMap )
    {
        super( importHandler, propertiesMap );

        rqlClassNodeReference.initByUUID( importHandler, propertiesMap, PROPERTY_RQL_CLASS_NODE_REFERENCE, this );
    }

    /**
     * The superclass registration runs first so the shared resource-transformer settings exist
     * before this node type's tabs and its class-reference operation are added.
     */
    public static void initEditControllerProperties()
    {
        AbstractResourceTransformerNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos( IDENodeMetaInfo.NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE, //
                CreateRQLResourceConfigurationTab.TAB_META_INFO, //
                PlaceholderConfigurationTab.TAB_META_INFO, //
                InputFixedOutputTab.TAB_META_INFO, //
                PipelineDebugTab.TAB_META_INFO, //
                IDEDescriptionTab.TAB_META_INFO //
        );

        IDENodeEditController.registerPropertyChangeOperation( //
                new RQLClassNodePropertyOperation() //
        );
    }

    @Nullable
    private RQLObjectClassNode resolveRQLClassNode( NodeResolver nodeResolver )
    {
        return rqlClassNodeReference.getNode( nodeResolver );
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_CREATE_RQL_RESOURCE_TRANSFORMER_NODE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        // Adds RQLObjectClassNode to the base set, so class nodes are among the node kinds this
        // transformer accepts.
        return NodeClassSet.of( super.getSupportedNodeClasses(), RQLObjectClassNode.class );
    }

    @Override
    public void nodeKilled( IDEContext context, IDENodeKillContext killCtx )
    {
        super.nodeKilled( context, killCtx );

        // Only a deletion of the referenced class matters here; the reference is then reset to
        // null through an undoable PropertyChangeAction executed right away.
        if( rqlClassNodeReference.pointsToNode( killCtx.getDashboardDataKey() ) )
            context.getActionHandler().executeNowUndoAfterCurrentAction( context, //
                    new PropertyChangeAction( context, this, PROPERTY_RQL_CLASS_NODE_REFERENCE, null ) //
            );
    }

    @Override
    public void nodeKeyChanged( IDEContext context, IDENodeKeyChangeContext keyChangeCtx )
    {
        super.nodeKeyChanged( context, keyChangeCtx );

        // A renamed class stays referenced: NodeKeyUpdateAction gets a lambda that reaches this
        // node's reference, so it can rewrite the key recorded in keyChangeCtx.
        if( rqlClassNodeReference.pointsToNode( keyChangeCtx.getOldNodeKey() ) )
            context.getActionHandler().executeNowUndoAfterCurrentAction( context, //
                    new NodeKeyUpdateAction( this, n -> ( (CreateRQLResourceTransformerNode) n ).rqlClassNodeReference, //
                            keyChangeCtx ) //
            );
    }

    /**
     * Yields an empty string when the class can't be resolved or no resource module contains it;
     * otherwise "alias/segment", e.g. alias 3 and segment "orders" give "3/orders".
     */
    @Override
    public String composeReferenceURIString( IDEExecutionContext ctx )
    {
        String uriStringPrefix = "";

        RQLObjectClassNode rqlClassNode = resolveRQLClassNode( ctx.getExternalAccessManager().getNodeResolver() );
        if( rqlClassNode != null )
        {
            // Only resource modules that are also IDE nodes are searched; each schema's whole
            // resource-definition tree is walked, and the first module containing this exact class
            // is used, so stream order decides among several matches.
            ResourceModule resModule = (ResourceModule)ctx.getResourceModules() //
                    .filter( AbstractIDENode.class::isInstance ) //
                    .filter( rm -> URIUtil
                            .getResourceDefinitionTreeIterable( rm.getSchema(), (AbstractIDENode)rm.getSchema() ) //
                            .anyMatch( rqlClassNode::equals ) ).firstOrNull();

            if( resModule != null )
            {
                // Translates the module's alias into its numeric IMDB module alias through the
                // system variable IMDB module map.
                int imdbModuleAlias = ( (Int32)ctx.getDataProvider().getSystemVariableInformation().getIMDBModuleMap()
                        .get( resModule.getAlias() ) ).intValue();
                uriStringPrefix = imdbModuleAlias + "/" + resModule.getSchema().getURIPathSegment( rqlClassNode ).stringValue();
            }
        }

        return uriStringPrefix;
    }

    @Override
    protected void fillInAdditionalProperties( Map<String, Data> additionalProperties )
    {
        super.fillInAdditionalProperties( additionalProperties );

        rqlClassNodeReference.fillPropertiesMap( PROPERTY_RQL_CLASS_NODE_REFERENCE, additionalProperties );
    }

    @NotNull
    @Override
    protected RESTOperation getRESTOperation()
    {
        return RESTOperation.CREATE;
    }

    @Override
    protected void individualInputChanged( IDEContext ctx, Bool oldIndividualInput, Bool newIndividualInput )
    {
        // The two modes exclude each other: switching individual input on clears a set class
        // reference, and switching it off clears the resourceTransformerResourceURI text, each
        // through an undoable action.
        if( oldIndividualInput != newIndividualInput )
        {
            //noinspection ConstantConditions
            if( newIndividualInput.isTrue() && rqlClassNodeReference.isSet() )
                ctx.getActionHandler().executeNowUndoAfterCurrentAction( ctx, //
                        new PropertyChangeAction( ctx, this, PROPERTY_RQL_CLASS_NODE_REFERENCE, null ) //
                );
            else if( newIndividualInput.isFalse() )
                ctx.getActionHandler().executeNowUndoAfterCurrentAction( ctx, //
                        new PropertyChangeAction( ctx, this, "resourceTransformerResourceURI", Text.NIL ) //
                );
        }
    }

    /**
     * Without individual input, a class must be set, the project language level must be at least
     * V108, and the class URI must be derivable; in both modes a read-only connection is rejected,
     * since creating writes data.
     */
    @Override
    protected void doValidate( ValidationResult validationResult, IDEExternalAccessManager externalAccessManager )
    {
        super.doValidate( validationResult, externalAccessManager );

        if( !isIndividualInput() && !rqlClassNodeReference.isSet() )
            validationResult.error( UIText.DE( "Bitte wählen Sie ein Element vom Typ 'RQL-Klasse'!" ) );

        if( !isIndividualInput() && getProjectNode().getLanguageLevel().compareTo( IDEVersion.V108 ) < 0 )
            validationResult.invalidVersion();

        if( !isIndividualInput() && rqlClassNodeReference.isSet() )
            validateRQLClassUri( validationResult, externalAccessManager.getNodeResolver() );

        ConnectionNode connectionNode = getConnectionNode( externalAccessManager.getNodeResolver() );
        if( connectionNode instanceof AbstractConnectionNode //
                && ( (AbstractConnectionNode)connectionNode ).isReadOnly().isTrue() )
            validationResult.error( UIText.DE( "Die Verbindung erlaubt nur Leseoperationen!" ) );
    }

    private void validateRQLClassUri( ValidationResult validationResult, NodeResolver nodeResolver )
    {
        // An unresolvable reference adds no URI error here.
        RQLObjectClassNode rqlClassNode = rqlClassNodeReference.getNode( nodeResolver );
        if( rqlClassNode != null )
        {
            // A class placed directly under an RQL object has no derivable URI.
            if( rqlClassNode.getParent() instanceof RQLObjectNode ) //
                validationResult.error( UIText.DE(
                        "Die URI der gewählten RQL-Klasse kann nicht bestimmt werden, da sie als innere Klasse unter einem RQL-Objekt angelegt wurde!" //
                ) );

            HashSet<IMDBModuleNode> imdbModuleNodes = collectIMDBModules( validationResult, rqlClassNode );
            // Each visited module is removed from this copy before comparing, so every pair is
            // checked once: with modules A, B and C, A is compared with B and C, B with C, and C
            // with none.
            HashSet<IMDBModuleNode> remainingIMDBModuleNodes = new HashSet<>( imdbModuleNodes );
            if( imdbModuleNodes.isEmpty() )
                validationResult.error( UIText.DE( "Die URI der gewählten RQL-Klasse kann nicht bestimmt werden, da kein IMDB-Modul auf die RQL-Klasse verweist!" ) );

            for( IMDBModuleNode moduleNode : imdbModuleNodes )
            {
                remainingIMDBModuleNodes.remove( moduleNode );

                // Only usages that are IDEMainClass instances count, so any match found below is
                // such a start element and its name goes into the message.
                Collection<IDENode> currentUsages = moduleNode.getCurrentUsages() //
                        .stream().filter( IDEMainClass.class::isInstance ).collect( Collectors.toSet() );

                // findAny stops at the first shared start element, so each module adds at most one
                // ambiguity error.
                remainingIMDBModuleNodes.stream() //
                        .flatMap( node -> node.getCurrentUsages().stream() ) //
                        .filter( currentUsages::contains ).findAny() //
                        .ifPresent( startElem -> validationResult.error( UIText.textDE( //
                                "Die URI der gewählten RQL-Klasse ist nicht eindeutig, da das Startelement '%1' mehr als ein IMDB-Modul besitzt, " //
                                        + "das auf dieselbe RQL-Klasse verweist!" //
                        ).param( "%1", startElem.getName() ).build() ) );
            }
        }
    }

    /**
     * Gathers the IMDB modules that reach the class: for each live namespace wrapper using it,
     * walks up to the enclosing RQLSchemaNode and takes every IMDBModuleNode that uses that
     * schema; the HashSet collapses duplicates.
     */
    private HashSet<IMDBModuleNode> collectIMDBModules( ValidationResult validationResult, @NotNull RQLObjectClassNode rqlClassNode )
    {
        HashSet<IMDBModuleNode> imdbModuleNodes = new HashSet<>();
        for( IDENode usage : rqlClassNode.getCurrentUsages() )
            if( usage instanceof RQLNamespaceResourceWrapper && usage.getLifeCycleState().isAlive() )
            {
                IDENode rqlSchemaParent = usage.getParent();
                // Every RQLObjectNode passed on the way up adds the inner-class error once per
                // wrapper, so the same message can appear several times.
                while( rqlSchemaParent != null && !( rqlSchemaParent instanceof RQLSchemaNode ) )
                {
                    if( rqlSchemaParent instanceof RQLObjectNode ) //
                        validationResult.error( UIText.DE(
                                "Die URI der gewählten RQL-Klasse kann nicht bestimmt werden, da sie als innere Klasse unter einem RQL-Objekt angelegt wurde!" //
                        ) );

                    rqlSchemaParent = rqlSchemaParent.getParent();
                }

                // A wrapper without an RQLSchemaNode ancestor contributes no modules.
                if( rqlSchemaParent != null )
                    for( IDENode rqlSchemaUsage : ( (RQLSchemaNode)rqlSchemaParent ).getCurrentUsages() )
                        if( rqlSchemaUsage instanceof IMDBModuleNode )
                            imdbModuleNodes.add( (IMDBModuleNode)rqlSchemaUsage );
            }

        return imdbModuleNodes;
    }

    /**
     * Keeps listener registration in step with the reference: the old class stops notifying this
     * node, the reference is updated, and the new class starts notifying it.
     */
    private static class RQLClassNodePropertyOperation extends AbstractPropertyChangeOperation<CreateRQLResourceTransformerNode, RQLObjectClassNode>
    {
        @Override
        protected boolean doSetValue( IDEContext ctx, CreateRQLResourceTransformerNode node, RQLObjectClassNode oldRQLClassNode, RQLObjectClassNode newRQLClassNode )
        {
            // A null old value always counts as a change, even if the new value is null as well;
            // otherwise equals decides.
            boolean valueChanged = oldRQLClassNode == null || !oldRQLClassNode.equals( newRQLClassNode );
            if( valueChanged )
            {
                if( oldRQLClassNode != null )
                    oldRQLClassNode.deregisterIDENodeListener( node );

                node.rqlClassNodeReference.setNewNode( newRQLClassNode, ctx.getExternalAccessManager().getNodeResolver(), node );

                if( newRQLClassNode != null )
                    newRQLClassNode.registerIDENodeListener( node );
            }

            return valueChanged;
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_RQL_CLASS_NODE_REFERENCE;
        }

        @Override
        public RQLObjectClassNode getValue( IDEContext ctx, CreateRQLResourceTransformerNode node )
        {
            // Resolves through the current resolver, so the value reflects whatever the stored
            // reference points to now.
            return node.rqlClassNodeReference.getNode( ctx.getExternalAccessManager().getNodeResolver() );
        }
    }
}
