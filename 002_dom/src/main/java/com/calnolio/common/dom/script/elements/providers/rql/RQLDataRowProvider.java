package com.calnolio.common.dom.script.elements.providers.rql;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.providers.DataRowProvider;
import com.calnolio.common.dom.script.elements.providers.QueryProviderElement;
import com.calnolio.common.dom.script.elements.transformers.res.ResConnection;
import com.calnolio.common.dom.script.elements.transformers.res.ResResponse;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;

import ln.base_data.modeling.table.Row;
import ln.base_data.modeling.table.RowIterator;
import ln.source.api.ScriptExecutionException;

import calnolio.api.rest.exceptions.ResourceException;

/**
 * An {@link DataRowProvider} that provides data from a {@link CalnoLioRQLConnectionElement}.
 *
 * At script-execution this provider is called to retrieve a datarow from an {@link CalnoLioRQLConnectionElement}
 */
public class RQLDataRowProvider extends DataRowProvider
{
    private final QueryProviderElement<CalnoLioRQLConnectionElement> queryProvider;

    /**
     * Set by init and reset to null by cleanup; start relies on init having run first.
     */
    private ResConnection connection = null;


    /**
     * Create a new instance of this provider with the given {@link ProcessLogger} and QueryProviderElement.
     *
     * @param logger an instance of {@link ProcessLogger}.
     * @param queryProvider a {@link QueryProviderElement} which provides a {@link CalnoLioRQLConnectionElement} and a query-statement
     */
    public RQLDataRowProvider(final ProcessLogger logger, final QueryProviderElement<CalnoLioRQLConnectionElement> queryProvider)
    {
        super(logger);

        this.queryProvider = queryProvider;
    }


    @Override
    public void init(final ScriptExecutionContext context, final DataRowMetaData data) throws ScriptExecutionException
    {
        // The connection is built per init from the current statement, so a changed statement
        // takes effect on the next run.
        this.connection = ResConnection.createFromRQLStatement(this.queryProvider.getConnectionElement(), this.queryProvider.getStatement(), this);

        this.connection.open(context, data);
    }

    @Override
    public void start(final OutputDataRow row) throws ScriptExecutionException
    {
        try
        {
            RowIterator resultSet = null;

            resultSet = ResResponse.getResult(this.connection, row.getMetaData().getDataColumnList()).iterator();

            int counter;

            try
            {
                // A missing max row count maps to -1, and any limit of zero or less means no
                // limit.
                final int limit = this.queryProvider.hasMaxRowCount() ? this.queryProvider.getMaxRowCount() : -1;

                counter = 0;

                // The counter is only incremented when a limit applies, and the check runs before
                // next(); with limit 3, rows 1 to 3 are written and the fourth check stops the
                // loop without consuming a row.
                while (resultSet.hasNext() && (limit <= 0 || (counter++ < limit)))
                {
                    final Row resRow = resultSet.next();

                    // Columns are copied by position, so the result columns must line up with the
                    // output row's column order.
                    for (int i = 0; i < resRow.getColumnCount(); i++)
                    {
                        final Object data = resRow.getColumnData(i);

                        row.set(i, data);
                    }

                    row.write();
                }
            }
            catch (final ResourceException e)
            {
                // Rethrown unchanged here so the outer handler wraps it exactly once.
                throw passThrough(e);
            }
        }
        catch (ResourceException | IOException e)
        {
            // Both resource and I/O failures surface to the script as ScriptExecutionException
            // with the original as cause.
            throw new ScriptExecutionException(e);
        }
    }


    @Override
    public void cleanup(final Throwable e)
    {
        if (this.connection != null)
        {
            this.connection.close();
            this.connection = null;
        }
    }


    /**
     * Returns the given exception unchanged so that it can be rethrown.
     *
     * @param e a ResourceException
     * @return ResourceException
     */
    private static ResourceException passThrough(final ResourceException e)
    {
        return e;
    }
}
