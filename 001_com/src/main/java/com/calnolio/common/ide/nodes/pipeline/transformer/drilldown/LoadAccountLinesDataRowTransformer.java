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
import ln.base_data.time.point.Date;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;
import calnolio.api.dashboard.fidataaccess.engines.drilldown.LNScriptDrillDownEngine;
import calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil;
import calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingValueRow;
import calnolio.api.dashboard.fidataaccess.engines.externalbooking.ExternalBookingBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Der LoadAccountLinesDataRowTransformer ist der {@link IDEDataRowTransformer} für Kontenzeilen der {@link LoadAccountLinesTransformerNode}.<br>
 *     In {@link #init(IDEExecutionContext, DataRowMetaData, DataRowMetaData) init()} werden der Builder mit seinen Spalten initialisiert.<br>
 *     In {@link #transform(InputDataRow, OutputDataRow) transform()} werden die Daten in den Builder geschrieben.<br>
 *     In {@link #flush(OutputDataRow) flush()} passiert nichts.<br>
 *     In {@link #cleanup(Throwable) cleanup()} werden die Spalten und der Kontext zurückgesetzt.
 */
public class LoadAccountLinesDataRowTransformer extends IDEDataRowTransformer{

    /**
     * das {@link LoadAccountLinesTransformerNode node} referenziert den Ersteller der Kontenzeilen
     */
    private final LoadAccountLinesTransformerNode node;
    /**
     * der {@link IDEExecutionContext context} der Pipeline
     */
    private IDEExecutionContext context;
    /**
     * die {@link BookingBuilderColumnUtil.Column Columns} des {@link ExternalBookingBuilder Builders}
     */
    private Map<Integer, BookingBuilderColumnUtil.Column> columns = new HashMap<>();
    /**
     * {@link Integer} um zu wissen, in welcher Datenzeile sich die Pipeline befindet
     */
    private int rowCounter;
    /**
     * Integer für den ValueColumn Index, um das Flag {@link LNScriptDrillDownEngine#isInvertValues()} zu beachten
     */
    private int valueColumnIndex;

    /**
     * Konstruktor des {@link LoadAccountLinesDataRowTransformer Transformers}
     * @param logger der Prozesslogger
     * @param node die zugehörige Node
     */
    public LoadAccountLinesDataRowTransformer(ProcessLogger logger, LoadAccountLinesTransformerNode node) {

        // The node supplies the mappings and the technical posting ID settings for every row.
        super(logger);
        this.node = node;
    }

    @Override
    public void init(final IDEExecutionContext context, final DataRowMetaData inputMetaData, final DataRowMetaData outputMetaData)
            throws ScriptExecutionException
    {
        this.context = context;
        // Row numbers start again at 0 on every run; they become the keys of the booking rows.
        rowCounter = 0;

        final ExecutionEngine executionEngine = context.getExecutionEngine();
        // Columns are only registered with an account-row drill-down engine; with any other engine
        // the columns map stays empty and transform only fills the output row.
        if (executionEngine instanceof LNScriptDrillDownEngine)
        {
            final List<FixedOutputToInputMapping> mappings = node.getMappings();

            final LNScriptDrillDownEngine drillDownEngine = (LNScriptDrillDownEngine) executionEngine;
            if (drillDownEngine.getExecutionType() == LNScriptDrillDownEngine.ExecutionType.ACCOUNT_ROWS)
            {
                final ExternalBookingBuilder builder = drillDownEngine.getBuilder();
                BookingBuilderColumnUtil.Column col;
                for (int i = 0; i < mappings.size(); i++) {
                    final FixedOutputToInputMapping mapping = mappings.get(i);
                    // The output type is read at the shifted index, because column 0 holds the
                    // posting ID when it is loaded.
                    final UserDefinedDataType type = outputMetaData.getDataType(shiftedIndex(i));
                    if (type.NIL() instanceof NumericData) {
                        col = new BookingBuilderColumnUtil.NumberValueColumn(mapping.getOutputDisplayName());
                    }
                    else if (type.NIL() instanceof Date) {
                        col = new BookingBuilderColumnUtil.DayColumn(mapping.getOutputDisplayName());
                    }
                    else
                    {  // the output column is a simple string
                        // The meaning of the byte value 3 passed here is not shown.
                        col = new BookingBuilderColumnUtil.StringColumn(mapping.getOutputDisplayName(), (byte) 3);
                    }
                    // register the created column at the builder
                    try
                    {
                        builder.registerColumn(col);
                        // The key is the mapping index, not the shifted index; writeValue looks
                        // the column up by that same key.
                        columns.put(Integer.valueOf(i), col);
                        if (mapping.isFixedOutputColumn().isTrue()) {
                            // Only the account code and value columns of fixed mappings are passed
                            // to the builder as special indexes, again using the unshifted mapping
                            // index.
                            if (mapping.getOutputColumn().equals(LoadAccountLinesTransformerNode.accountCodeColumn)) {   // The account code column has to be set extra
                                builder.setAccountColumnIndex(i);
                            }
                            else if (mapping.getOutputColumn().equals(LoadAccountLinesTransformerNode.valueColumn)) {   // Also the value column has to be set extra
                                builder.setValueColumnIndex(i);
                                // Remembered so writeValue can invert only this column; if no
                                // fixed value column exists it stays 0, so column 0 is inverted
                                // instead.
                                valueColumnIndex = i;
                            }
                        }
                    }
                    catch (ScriptExecutionException ex) {
                        throw asScriptException(ex);
                    }
                }
            }
        }
    }

    @Override
    public void transform(final InputDataRow inputDataRow, final OutputDataRow outputDataRow)
            throws ScriptExecutionException
    {
        final DataRowMetaData metaData = outputDataRow.getMetaData();
        final List<FixedOutputToInputMapping> mappings = node.getMappings();

        try {
            if (node.getLoadTechnicalPostingIds().isTrue()) {
                // Copies the technical posting ID into output column 0 before the mapped columns,
                // which then start at 1.
                outputDataRow.set(0, metaData.getDataType(0).accept(inputDataRow.getData(node.getTechnicalPostingId().stringValue())));
            }
        }
        catch (ScriptExecutionException e) {
            throw asScriptException(e);
        }

        // setze alle Columns, die ueber Mapping ins Output geschrieben werden sollen
        for (int i = 0; i < mappings.size(); i++) {
            final FixedOutputToInputMapping mapping = mappings.get(i);
            // Each value is converted to the output column type before it is set.
            outputDataRow.set(shiftedIndex(i), metaData.getDataType(shiftedIndex(i)).accept(mapping.getValue(inputDataRow)));
        }

        // legt eine Row im BookingBuilder an
        final ExecutionEngine executionEngine = context.getExecutionEngine();
        if (executionEngine instanceof LNScriptDrillDownEngine) {
            final LNScriptDrillDownEngine drillDownEngine = (LNScriptDrillDownEngine) executionEngine;
            if (drillDownEngine.getExecutionType() == LNScriptDrillDownEngine.ExecutionType.ACCOUNT_ROWS) {
                final ExternalBookingBuilder builder = drillDownEngine.getBuilder();
                // The row key is the running counter, so keys are unique within one run.
                final BookingValueRow row = builder.addRow(Integer.toString(rowCounter++));

                // set the BookingId / technical posting id
                try {
                    if (node.getLoadTechnicalPostingIds().isTrue()) {
                        row.setTechnicalPostingID(inputDataRow.getString(node.getTechnicalPostingId().stringValue()));
                    }
                }
                catch (ScriptExecutionException e) {
                    throw asScriptException(e);
                }

                try {
                    for (int i = 0; i < mappings.size(); i++) {
                        writeValue(outputDataRow, drillDownEngine, row, i);
                    }
                }
                catch (ScriptExecutionException ex) {
                    throw asScriptException(ex);
                }
            }
        }

        // write the OUT Data in the OutputDataRow
        outputDataRow.write();
    }

    @Override
    public void flush(final OutputDataRow outputDataRow)
            throws ScriptExecutionException
    {
        // Beim LoadAccountsLinesTransformerNode werden die Daten in der transform() Methode geschrieben
    }

    @Override
    public void cleanup(@Nullable final Throwable ex)
            throws Exception
    {
        // Resets the state so that init can build it again on the next run.
        columns.clear();
        context = null;
    }

    /**
     * Write the value of the given output row for the column with the given index to the given
     * {@link BookingValueRow booking value row}.
     *
     * @param outputDataRow the output row holding the mapped values
     * @param drillDownEngine the drilldown engine, used for the invert values flag
     * @param row the current booking value row
     * @param columnIdx the index of the column for which the value should get read from the given
     *            line, simply pass the index of the loop through all columns to this parameter
     */
    private void writeValue(final OutputDataRow outputDataRow, final LNScriptDrillDownEngine drillDownEngine,
                            final BookingValueRow row, final int columnIdx) throws ScriptExecutionException
    {
        // The column was registered in init under the unshifted mapping index; the data itself is
        // read from the output row at the shifted index.
        final BookingBuilderColumnUtil.Column col = columns.get(Integer.valueOf(columnIdx));
        if (col instanceof BookingBuilderColumnUtil.NumberValueColumn) {
            // In case of a number value read the populated value from the given row and its
            // scale, and put the value in the given booking value row.
            final Data dataObj = outputDataRow.getData(shiftedIndex(columnIdx));
            // Expects NumericData here; any other value in a number column throws a
            // ClassCastException.
            double rawValue = ((NumericData) dataObj).doubleValue();
            // Only the value column is negated when the engine asks for inverted values; other
            // number columns keep their sign.
            if (columnIdx == (valueColumnIndex) && drillDownEngine.isInvertValues()) {  // beachte das Flag LNScriptDrillDownEngine.isInvertValues()
                rawValue *= -1;
            }
            final int scale = scaleOf(dataObj);
            row.putValue((BookingBuilderColumnUtil.NumberValueColumn) col, rawValue, scale);
        }
        else if (col instanceof BookingBuilderColumnUtil.DayColumn) {
            // In case of a day value convert the day from the current output row to a
            // day object and add it to the given booking value row; if the value is empty
            // an empty day gets added.
            ln.source.api.Date d = outputDataRow.getDate(shiftedIndex(columnIdx));
            // An empty date is stored as Date.NIL, not converted.
            if (d.isEmpty()) {
                row.putDay((BookingBuilderColumnUtil.DayColumn) col, Date.NIL);
            }
            else {
                row.putDay((BookingBuilderColumnUtil.DayColumn) col, Date.valueOf(d.getYear(), d.getMonth(), d.getDay()));
            }
        }
        else {
            // In case of a string value simple read it from the current output row and
            // write it to the given booking value row.
            row.putStringValue((BookingBuilderColumnUtil.StringColumn) col, outputDataRow.getString(shiftedIndex(columnIdx)));
        }
    }

    /**
     * Decimal values keep their own number of decimal places, integers get 0, and any other
     * numeric type defaults to 2.
     */
    private int scaleOf(final Data dataObj) {
        if (dataObj instanceof DecimalData) {
            return ((DecimalData) dataObj).getDecimalPlaces();
        }
        else if (dataObj instanceof IntData) {
            return 0;
        }
        else {
            return 2;
        }
    }

    /**
     * Every mapping index is moved up by one when the technical posting ID is loaded, because that
     * ID takes column 0.
     */
    private int shiftedIndex(int index) {
        // Column 0 holds the technical posting id when it is loaded.
        return node.getLoadTechnicalPostingIds().isTrue() ? index + 1 : index;
    }

    /**
     * Returns the given exception unchanged.
     */
    private static ScriptExecutionException asScriptException(ScriptExecutionException e) {
        return e;
    }
}
