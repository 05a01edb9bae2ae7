/*
 * Configures a pipeline step that deletes RQL resources whose URIs come from one input column,
 * with an option to ignore resources that are not found. Its two settings, input column and error
 * suppression, are persisted by fillInAdditionalProperties and read back by restoreProperties.
 * They are edited only through the registered property change operations built on the
 * package-private getters and setters. doUpdateConfig drops the input column when it no longer
 * fits the input, and createDataRowTransformer hands this node to a DeleteRQLDataRowTransformer,
 * which reads both settings once.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.AbstractConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractConnectionTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.rql.DeleteRQLResourceConfigurationTab;
import com.calnolio.common.ide.sections.pipeline.transformer.rql.RQLRowKey;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class DeleteRQLResourceTransformerNode extends AbstractConnectionTransformerNode implements RowBuilderConfigIDENode
{
    /**
     * Configuration rows shown for this node, in order: connection, input column, error
     * suppression; one unmodifiable list shared by all instances.
     */
    private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList( //
            Arrays.asList( //
                    RQLRowKey.CONNECTION, //
                    RQLRowKey.INPUT_COLUMN, //
                    RQLRowKey.ERROR_SUPPRESSION //
            ) //
    );

    /**
     * These keys serve both as persistence keys and as the property names of the registered change
     * operations.
     */
    public static final String PROPERTY_ERROR_SUPPRESSION = "propertyErrorSuppression";
    public static final String PROPERTY_INPUT_COLUMN = "propertyInputColumn";

    /**
     * NIL means no column is chosen, which doValidate reports as an error.
     */
    private Name inputColumn = Name.NIL;
    private Bool errorSuppression = Bool.FALSE;

    public DeleteRQLResourceTransformerNode( IDEContext context, NewNodeConfigurationContainer configContainer )
    {
        // Output rows carry the same columns as the input, since deleting produces no new data.
        super( context, configContainer, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT );
    }

    public DeleteRQLResourceTransformerNode( ImportHandler importHandler, Map<String, Data> propertiesMap )
    {
        super( importHandler, propertiesMap );

        restoreProperties( propertiesMap );
    }

    public static void initEditControllerProperties()
    {
        AbstractConnectionTransformerNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos( IDENodeMetaInfo.NODE_ID_DELETE_RQL_RESOURCE_TRANSFORMER_NODE, //
                DeleteRQLResourceConfigurationTab.TAB_META_INFO, //
                PlaceholderConfigurationTab.TAB_META_INFO, //
                InputEqualsOutputTab.TAB_META_INFO, //
                PipelineDebugTab.TAB_META_INFO, //
                IDEDescriptionTab.TAB_META_INFO //
        );

        // Property changes reach the fields only through these getter and setter pairs.
        IDENodeEditController.registerPropertyChangeOperation( //
                new DefaultPropertyChangeOperation( //
                        PROPERTY_INPUT_COLUMN, //
                        (Function<DeleteRQLResourceTransformerNode, Name>)DeleteRQLResourceTransformerNode::getInputColumn, //
                        (BiConsumer<DeleteRQLResourceTransformerNode, Name>)DeleteRQLResourceTransformerNode::setInputColumn //
                ), //
                new DefaultPropertyChangeOperation( //
                        PROPERTY_ERROR_SUPPRESSION, //
                        (Function<DeleteRQLResourceTransformerNode, Bool>)DeleteRQLResourceTransformerNode::getErrorSuppression, //
                        (BiConsumer<DeleteRQLResourceTransformerNode, Bool>)DeleteRQLResourceTransformerNode::setErrorSuppression //
                ) //
        );
    }

    @Override
    protected void doUpdateConfig( IDEContext context )
    {
        // The input column is reset to NIL when it has vanished from the input or its base type is
        // not URIPath; e.g. a column "target" of a text type resolves to a non-URIPath base type,
        // is cleared, and validation then asks for an input column.
        ColumnMetaData inputMetaData = getInputMetaData();
        if( !inputMetaData.containsColumn( inputColumn ) )
            context.getActionHandler().executeNowUndoAfterCurrentAction( context, //
                    new PropertyChangeAction( context, this, PROPERTY_INPUT_COLUMN, Name.NIL ) //
            );
        else
        {
            DataType baseDataType = inputMetaData.getDataTypeBuilder( inputColumn ) //
                    .getUserDefinedDataType( context.getExternalAccessManager().getNodeResolver() ) //
                    .getBaseDataType();

            if( !URIPath.TYPE.equals( baseDataType ) )
                context.getActionHandler().executeNowUndoAfterCurrentAction( context, //
                        new PropertyChangeAction( context, this, PROPERTY_INPUT_COLUMN, Name.NIL ) //
                );
        }
    }

    @Override
    protected void reinitializeTransformer( IDEContext ctx, ImportHandler importHandler, Map<String, Data> propertiesMap )
    {
        // Properties are restored first; change events with NIL as the old value are then fired
        // later on the Swing thread so open editors pick up the restored values, followed by a new
        // validation.
        restoreProperties( propertiesMap );

        LNSwingUtilities.invokeLater( () -> {
            firePropertyChangeEvent( ctx, PROPERTY_ERROR_SUPPRESSION, Bool.NIL, errorSuppression );
            firePropertyChangeEvent( ctx, PROPERTY_INPUT_COLUMN, Name.NIL, inputColumn );

            ctx.getNodeManager().scheduleValidation( this );
        } );
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        // Adds CalnoLio RQL connection nodes to the accepted node kinds.
        return NodeClassSet.of( super.getSupportedNodeClasses(), CalnoLioRQLConnectionNode.class );
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList()
    {
        return rowBuilders;
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer( ProcessLogger processLogger, ClassLoader cl )
            throws ScriptExecutionException
    {
        // A new transformer per call, copying the current settings at that moment.
        return new DeleteRQLDataRowTransformer( processLogger, this );
    }

    @Override
    protected void fillInAdditionalProperties( Map<String, Data> additionalProperties )
    {
        super.fillInAdditionalProperties( additionalProperties );

        // Written under the same keys that restoreProperties reads.
        additionalProperties.put( PROPERTY_ERROR_SUPPRESSION, errorSuppression );

        additionalProperties.put( PROPERTY_INPUT_COLUMN, inputColumn );
    }

    @Override
    protected void doValidate( ValidationResult validationResult, IDEExternalAccessManager externalAccessManager )
    {
        super.doValidate( validationResult, externalAccessManager );

        // Deleting writes data, so a read-only connection is rejected.
        ConnectionNode connectionNode = getConnectionNode( externalAccessManager.getNodeResolver() );
        if( connectionNode instanceof AbstractConnectionNode //
                && ( (AbstractConnectionNode)connectionNode ).isReadOnly().isTrue() )
            validationResult.error( UIText.DE( "Die Verbindung erlaubt nur Leseoperationen!" ) );

        if( inputColumn.isNIL() )
            validationResult.error( UIText.DE( "Bitte wählen Sie eine Eingabespalte aus!" ) );
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_DELETE_RQL_RESOURCE_TRANSFORMER_NODE;
    }


    Bool getErrorSuppression()
    {
        return errorSuppression;
    }

    boolean setErrorSuppression( Bool errorSuppression )
    {
        // Returns true only when the new value differs by Util.equals.
        if( !Util.equals( this.errorSuppression, errorSuppression ) )
        {
            this.errorSuppression = errorSuppression;
            return true;
        }
        else
            return false;
    }

    Name getInputColumn()
    {
        return inputColumn;
    }

    boolean setInputColumn( Name inputColumn )
    {
        // Same rule as setErrorSuppression: true only on an actual change.
        if( !Util.equals( this.inputColumn, inputColumn ) )
        {
            this.inputColumn = inputColumn;
            return true;
        }
        else
            return false;
    }

    private void restoreProperties( Map<String, Data> propertiesMap )
    {
        // A missing error-suppression entry falls back to FALSE; the input column is read without
        // a default.
        errorSuppression = PropertyData.getOrDefault( Bool.TYPE, propertiesMap, PROPERTY_ERROR_SUPPRESSION, Bool.FALSE );

        inputColumn = PropertyData.get( Name.TYPE, propertiesMap, PROPERTY_INPUT_COLUMN );
    }
}
