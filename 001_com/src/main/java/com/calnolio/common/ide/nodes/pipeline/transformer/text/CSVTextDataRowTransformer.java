/*
 * Turns each incoming row's text column into one output row by splitting the text as CSV and
 * converting each field to the type of the output column at the same position. init must run
 * before transform, because it resolves the configuration for the current execution into
 * activeConfiguration, which every later step reads. transform counts rows across calls and skips
 * the rows before the configured first data row. writeRow parses the text and fills the output
 * columns in order, and writeValue chooses a numeric, date or generic conversion for each column.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.csv.CSVParser;
import com.calnolio.lisa.util.csv.CSVParserException;
import com.calnolio.lisa.util.csv.ConverterUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;

import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.time.point.Date;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * Row transformer that creates rows out of text data, using the CSV text transformer configuration.
 */
class CSVTextDataRowTransformer extends IDEDataRowTransformer {

    /**
     * Configuration as handed in by the node; it is only used by init to build the per-execution
     * copy.
     */
    private final CSVTextTransformerConfiguration configuration;
    private final CSVTextTransformerNode node;
    /**
     * Resolved copy built in init; it is null until init has run, so transform must not be called
     * earlier.
     */
    private CSVTextTransformerConfiguration activeConfiguration;
    /**
     * Counts every row passed to transform, skipped ones included, for the lifetime of this
     * instance; the first row seen gets the value 1.
     */
    private long rowCount = 0;

    CSVTextDataRowTransformer(final ProcessLogger logger, final CSVTextTransformerNode node, final CSVTextTransformerConfiguration configuration) {
        super(logger);
        this.node = node;
        this.configuration = configuration;
    }

    @Override public void init(final IDEExecutionContext executionContext, final DataRowMetaData inputMetaData, final DataRowMetaData outputMetaData) throws ScriptExecutionException {
        // Resolve the configuration for the current execution
        activeConfiguration = configuration.copyWithNode(executionContext, node);
        // Fails during init, before any row is read, if the configured input column is missing
        // from the input rows.
        inputMetaData.ensureColumnsAvailable(new String[]{activeConfiguration.getInputColumn().stringValue()});
    }

    @Override public void transform(final InputDataRow inputRow, final OutputDataRow outputRow) throws ScriptExecutionException {
        ++rowCount;
        // Rows numbered below the first data row are dropped without output. With a first data row
        // of 3, rows 1 and 2 are skipped (1 < 3, 2 < 3) and row 3 is written; a value of 1 or less
        // skips nothing.
        if (rowCount < activeConfiguration.getFirstDataRow().intValue()) {
            return;
        }

        // The column is looked up by its resolved name on every row.
        final String textData = inputRow.getString(activeConfiguration.getInputColumn().stringValue());
        writeRow(textData, outputRow);
    }

    @Override public void flush(final OutputDataRow outputRow) throws ScriptExecutionException {
        // nothing to do at all
    }

    @Override public void cleanup(final @Nullable Throwable exception) throws Exception {
        // nothing to do at all
    }

    private void writeRow(final String rowText, final OutputDataRow outputRow) throws ScriptExecutionException {
        final DataRowMetaData outputMetaData = outputRow.getMetaData();
        // Position in the parsed field list doubles as the output column index, so field n always
        // goes to output column n.
        int columnIndex = 0;
        final List<String> text;
        try {
            text = CSVParser.getColumnValueEntries(
                rowText,
                activeConfiguration.getColumnSeparatorValue().stringValue(),
                activeConfiguration.getEscapeCharacter().stringValue(),
                activeConfiguration.getColumnValueDelimiter().stringValue(),
                activeConfiguration.getUseEscapeCharacter().booleanValue(),
                activeConfiguration.getUseColumnValueDelimiter().booleanValue()
            );
        } catch (final CSVParserException e) {
            // Parser failures are rethrown as script execution errors, so one malformed line stops
            // the transformation instead of being skipped.
            throw new ScriptExecutionException(e);
        }
        for (final String value : text) {
            // Fields beyond the output column count are dropped. If a line has fewer fields than
            // there are columns, the trailing columns are not set by this loop.
            if (columnIndex == outputMetaData.getColumnCount()) {
                // ignore additional data
                break;
            }

            writeValue(value, outputRow, outputMetaData.getDataType(columnIndex), columnIndex);
            ++columnIndex;
        }
        // write whole line before starting on the rest
        outputRow.write();
    }

    /**
     * Converts one parsed field by the output column's type. Numeric types are detected through
     * the type's NIL value and parsed with the configured decimal separator and thousands marker.
     * Types whose base is Date use the configured date format, and all other types go through the
     * generic DataUtil conversion.
     */
    private void writeValue(final String value, final OutputDataRow outputRow, final UserDefinedDataType dataType, final int outputIndex)
        throws ScriptExecutionException {
        if (dataType.NIL() instanceof NumericData) {
            // numbers are special - this is where the separators are relevant
            outputRow.set(outputIndex, DataUtil.convertValue(dataType, ConverterUtil.convertNumberIgnoreException(
                value,
                activeConfiguration.getDecimalSeparator().stringValue(),
                activeConfiguration.getThousandsGroupMarker().stringValue()
            )));
        } else if (Util.equals(dataType.getBaseDataType(), Date.TYPE)) {
            // dates also support their own format rules
            outputRow.set(outputIndex, ConverterUtil.convertDateEntry(activeConfiguration.getDateFormat(), value));
        } else {
            // generic type converter rules apply here
            outputRow.set(outputIndex, DataUtil.convertValue(dataType, value));
        }
    }
}
