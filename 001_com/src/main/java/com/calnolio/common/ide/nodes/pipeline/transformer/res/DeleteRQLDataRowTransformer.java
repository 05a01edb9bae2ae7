/*
 * Deletes one RQL resource per input row over an HTTP connection opened in init, using the URI
 * held in the configured input column. Error suppression and the column name are copied from the
 * DeleteRQLResourceTransformerNode at construction, so later edits to the node leave a created
 * transformer unchanged. The calls must run as init, then transform for each row, then cleanup,
 * which closes the connection through the execution context.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.tasks.resource.ResConnection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Collections;

import ln.base_connection.HTTPConnection;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.plaf.jre.service.connection.AbstractJREHTTPConnection;

import org.jetbrains.annotations.Nullable;

public class DeleteRQLDataRowTransformer extends IDEDataRowTransformer
{
    /**
     * Guards only the opening of the connection in init.
     */
    private final Object connectionLock = new Object();

    private final DeleteRQLResourceTransformerNode transformerNode;

    private final boolean errorSuppression;
    private final String inputColumn;

    private HTTPConnection connection;
    private IDEExecutionContext executionContext;

    private CalnoLioRQLConnectionNode connectionNode;

    DeleteRQLDataRowTransformer( ProcessLogger processLogger, DeleteRQLResourceTransformerNode transformerNode )
    {
        super( processLogger );

        this.transformerNode = transformerNode;

        this.errorSuppression = transformerNode.getErrorSuppression().booleanValue();
        this.inputColumn = transformerNode.getInputColumn().stringValue();
    }

    @Override
    public void init( IDEExecutionContext execContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData )
            throws ScriptExecutionException
    {
        this.executionContext = execContext;
        connectionNode = (CalnoLioRQLConnectionNode)transformerNode.getConnectionNode(
                execContext.getExternalAccessManager().getNodeResolver() );

        try
        {
            synchronized( connectionLock )
            {
                // Invalid configuration and I/O failures become ScriptExecutionException, while a
                // user abort becomes ScriptExecutionAbortedException, so the run counts as aborted
                // rather than failed.
                connection = (HTTPConnection)execContext.openConnection( this, connectionNode );
            }
        }
        catch( InvalidConnectionConfigException | IOException ex )
        {
            throw new ScriptExecutionException( ex );
        }
        catch( UserAbortedException ex )
        {
            throw new ScriptExecutionAbortedException( ex );
        }
    }

    @Override
    public void transform( InputDataRow inputDataRow, OutputDataRow outputDataRow ) throws ScriptExecutionException
    {
        // Placeholders in the row's URI are resolved against the connection node and the execution
        // context before the request is sent.
        Text uriText = ResConnection.createURIStringWithoutPlaceholder( connectionNode,
                inputDataRow.getString( inputColumn ), executionContext );

        try
        {
            // The Accept list ranks binary RQL above plain RQL and CSV; the X-Lock-Key header
            // carries the lock key the node supplies for this execution.
            connection.executeDelete( uriText, "application/ln-binary-rql;q=1, application/rql;q=0.7, text/csv;q=0.5",
                    Collections.singletonMap( "X-Lock-Key",
                            transformerNode.getHeaderLockKey( executionContext ) ) );
        }
        catch( AbstractJREHTTPConnection.RQLResourceNotFoundIOException ex )
        {
            // a missing resource is only an error when error suppression is off
            if( !errorSuppression )
                throw new ScriptExecutionException( ex );
        }
        catch( IOException ex )
        {
            throw new ScriptExecutionException( ex );
        }
    }

    /**
     * Rows pass through unchanged and nothing is buffered, so there is nothing to emit at the end.
     */
    @Override
    public void flush( OutputDataRow outputDataRow ) throws ScriptExecutionException
    {
    }

    @Override
    public void cleanup( @Nullable Throwable initException ) throws Exception
    {
        // executionContext stays null when init never ran, in which case there is no connection to
        // close.
        if( executionContext != null )
            executionContext.closeConnection( executionContext.getProcessLogger(), connectionNode );
    }
}
