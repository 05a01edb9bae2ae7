/*
 * Copies each input row into the output row through the node's mappings and, when the execution
 * engine is a drill-down engine running a posting, also feeds every row into that engine's
 * external booking builder. init registers one builder column per mapping and marks the account
 * and cost-center positions. transform converts the values, appends a builder row and writes the
 * output row. cleanup drops the per-run state. The columns map, rowIndex and context are shared
 * between these calls, so init must run before the first transform.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.drilldown;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.DecimalData;
import ln.base_data.num.IntData;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;
import calnolio.api.dashboard.fidataaccess.engines.drilldown.LNScriptDrillDownEngine;
import calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil;
import calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingValueRow;
import calnolio.api.dashboard.fidataaccess.engines.externalbooking.ExternalBookingBuilder;

import org.jetbrains.annotations.Nullable;

public class LoadPostingLinesDataRowTransformer extends IDEDataRowTransformer {
    
    /**
     * Node whose mapping list is read on every init and transform call, so edits to that list are
     * seen by the next call.
     */
    private final LoadPostingLinesTransformerNode node;
    
    private IDEExecutionContext context;
    
    /**
     * Builder column registered for each mapping position during init; stays empty unless the
     * posting branch of init ran, and is cleared in cleanup.
     */
    private Map<Integer, BookingBuilderColumnUtil.Column> columns = new HashMap<>();
    
    /**
     * Sequence number used as the key of each builder row; it starts at 0 in init and rises by one
     * per transformed row, so keys run "0", "1", "2" and so on.
     */
    private int rowIndex;
    
    public LoadPostingLinesDataRowTransformer(ProcessLogger logger, LoadPostingLinesTransformerNode node) {
        super(logger);
        
        this.node = node;
    }
    
    @Override
    public void init(IDEExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws
            ScriptExecutionException {
        this.context = context;
        // Resetting here makes row keys restart at "0" for every run.
        this.rowIndex = 0;
        
        final ExecutionEngine executionEngine = context.getExecutionEngine();
        final LNScriptDrillDownEngine drillDownEngine;
        // Builder columns are only set up for a drill-down engine whose execution type is POSTING;
        // any other engine leaves the columns map empty and only plain row mapping happens.
        if (executionEngine instanceof LNScriptDrillDownEngine
                && ((drillDownEngine = (LNScriptDrillDownEngine) executionEngine).getExecutionType() == LNScriptDrillDownEngine.ExecutionType.POSTING)) {
            final ExternalBookingBuilder builder = drillDownEngine.getBuilder();
            
            // add columns
            final List<FixedOutputToInputMapping> mappings = node.getMappings();
            for (int i = 0; i < mappings.size(); i++) {
                final FixedOutputToInputMapping mapping = mappings.get(i);
    
                BookingBuilderColumnUtil.Column column;
                // Mapping i and output column i are paired by position, and the column kind is
                // chosen from the NIL value of that column's data type.
                final UserDefinedDataType dataType = outputMetaData.getDataType(i);
                // Example: a Float64 Debit column yields a NumberValueColumn, a date type yields a
                // DayColumn, and anything else, such as the VarChar AccountCode, yields a
                // StringColumn.
                if (dataType.NIL() instanceof NumericData) {
                    column = new BookingBuilderColumnUtil.NumberValueColumn(mapping.getOutputDisplayName());
                } else if (dataType.NIL() instanceof ln.base_data.time.point.Date) {
                    column = new BookingBuilderColumnUtil.DayColumn(mapping.getOutputDisplayName());
                } else {
                    column = new BookingBuilderColumnUtil.StringColumn(mapping.getOutputDisplayName(),
                                                                       (byte) 3);
                }
                
                // Each column is registered with the builder and kept under its index so transform
                // can look it up for the same position.
                builder.registerColumn(column);
                columns.put(i, column);
    
                // Only fixed columns can mark the account or cost-center position; non-fixed
                // columns are registered but get no special index.
                if (mapping.isFixedOutputColumn().isTrue()) {
                    if (Util.equals(mapping.getOutputColumn(), LoadPostingLinesTransformerNode.ACCOUNT_CODE_COLUMN)) {
                        builder.setAccountColumnIndex(i);
                    } else if (mapping.isFixedOutputColumn().isTrue()
                               && Util.equals(mapping.getOutputColumn(),
                                              LoadPostingLinesTransformerNode.COST_CENTER_COLUMN)) {
                        // The cost-center column index is given to the builder as both the
                        // profit-center and the cost-unit index.
                        builder.setProfitCenterIDIndex(i);
                        builder.setCostUnitIDIndex(i);
                    }
                }
            }
        }
    }
    
    @Override
    public void transform(InputDataRow in, OutputDataRow out) throws ScriptExecutionException {
        // apply mapping
        final DataRowMetaData outMetaData = out.getMetaData();
        final List<FixedOutputToInputMapping> mappings = node.getMappings();
        // Each mapped value is passed through accept of the output column's data type before it is
        // stored in the output row.
        for (int i = 0; i < mappings.size(); i++) {
            final FixedOutputToInputMapping mapping = mappings.get(i);
            final UserDefinedDataType dataType = outMetaData.getDataType(i);
            out.set(i, dataType.accept(mapping.getValue(in)));
        }
    
        // add row
        final ExecutionEngine executionEngine = context.getExecutionEngine();
        final LNScriptDrillDownEngine drillDownEngine;
        if (executionEngine instanceof LNScriptDrillDownEngine
                && ((drillDownEngine = (LNScriptDrillDownEngine) executionEngine).getExecutionType() == LNScriptDrillDownEngine.ExecutionType.POSTING)) {
            final ExternalBookingBuilder builder = drillDownEngine.getBuilder();
            // The row key is taken before incrementing, so the first row gets "0".
            final BookingValueRow row = builder.addRow(Integer.toString(rowIndex++));
            // fill row data
            for (int i = 0; i < outMetaData.getColumnCount(); i++) {
                final BookingBuilderColumnUtil.Column column = columns.get(i);
                if (column instanceof BookingBuilderColumnUtil.NumberValueColumn) {
                    final Data value = out.getData(i);
                    // Number columns expect the output value to be NumericData; the double is
                    // passed together with a precision from decimalPlaces.
                    final double doubleValue = ((NumericData) value).doubleValue();
                    final int decimalPlaces = decimalPlaces(value);
                    row.putValue((BookingBuilderColumnUtil.NumberValueColumn) column, doubleValue, decimalPlaces);
                } else if (column instanceof BookingBuilderColumnUtil.DayColumn) {
                    final ln.source.api.Date date = out.getDate(i);
                    // An empty date is stored as the NIL date; otherwise year, month and day are
                    // copied into a base-data date.
                    if (date.isEmpty())
                        row.putDay((BookingBuilderColumnUtil.DayColumn) column, ln.base_data.time.point.Date.NIL);
                    else
                        row.putDay((BookingBuilderColumnUtil.DayColumn) column,
                                   ln.base_data.time.point.Date.valueOf(date.getYear(), date.getMonth(), date.getDay()));
                } else {
                    row.putStringValue((BookingBuilderColumnUtil.StringColumn) column, out.getString(i));
                }
                
            }
        }
        
        // The output row is written for every input row, whether or not a booking row was added.
        out.write();
    }
    
    @Override
    public void flush(OutputDataRow out) throws ScriptExecutionException {
    }
    
    @Override
    public void cleanup(@Nullable Throwable throwable) throws Exception {
        // With the columns and context cleared, a later run needs a fresh init.
        columns.clear();
        context = null;
    }
    
    /**
     * Returns the decimal places reported for a number: a DecimalData's own count, 0 for IntData,
     * and 2 for any other numeric type, so a Float64 debit of 12.5 is reported with 2 places.
     */
    private int decimalPlaces(Data value) {
        if (value instanceof DecimalData) {
            return ((DecimalData) value).getDecimalPlaces();
        }
        if (value instanceof IntData) {
            return 0;
        }
        return 2;
    }
    
}
