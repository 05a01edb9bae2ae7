/*
 * Spreads key/value rows into columns: for each input row, the value-column value is written into
 * the target column configured for that row's key. The value is converted by the target's data
 * type and negated if the target asks for it and the value is numeric. Rows whose key has no
 * configured target either abort the run with an exception or are dropped and counted. init must
 * run before transform, because it builds the key lookup and stores the script context used to
 * resolve target column names. flush turns the unknown-key tally into one log message at the
 * configured level, and cleanup empties the key lookup.
 */
package com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;

/**
 * @see com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnTransformerElement .
 */
class RowToColumnDataRowTransformer extends DataRowTransformer {

    /**
     * Source of the key column, the value column, the target containers, the delete flag and the
     * error-handling mode consulted on every row.
     */
    private final RowToColumnTransformerElement transformerElement;
    private final ProcessLogger logger;

    /**
     * Maps each unknown key value to the number of rows that carried it. It only fills when the
     * error handling is not RAISE_ERROR, because that mode throws before counting.
     */
    private final Map<Data, Integer> unknownKeyCounts = new HashMap<>();
    /**
     * Lookup from key value to its target, filled in init. Matching relies on Data's equals and
     * hashCode.
     */
    private final Map<Data, RowToColumnTargetColumnContainer> targetContainers = new HashMap<>();
    /**
     * Total rows dropped for unknown keys; it equals the sum of the counts in unknownKeyCounts.
     */
    private int unknownRowCount = 0;

    private ScriptExecutionContext scriptContext;

    RowToColumnDataRowTransformer(RowToColumnTransformerElement transformerElement, ProcessLogger logger) {
        super(logger);
        this.logger = logger;
        this.transformerElement = transformerElement;
    }

    @Override
    public void init(ScriptExecutionContext scriptContext, DataRowMetaData sourceMetaData,
                     DataRowMetaData modifiedMetaData) throws ScriptExecutionException {
        this.scriptContext = scriptContext;
        // If two containers share a key value, the later one replaces the earlier one in the map.
        for (RowToColumnTargetColumnContainer container : transformerElement.getTargetColumns()) {
            targetContainers.put(container.getKeyValue(), container);
        }
    }

    @Override
    public void transform(InputDataRow row, OutputDataRow modifiedRow) throws ScriptExecutionException {
        DataRowMetaData metaData = row.getMetaData();
        // Columns are visited in the input's own order, and the output receives them in that
        // order.
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            String columnName = metaData.getColumnName(i);
            Data value = row.getData(columnName);
            // Key column with a known key: for key "A" mapped to column "Col_A" with inversion on
            // and value 5, Col_A receives -5.
            if (columnName.equals(transformerElement.getKeyColumn().getColumnName())) {
                if (targetContainers.keySet().contains(value)) {
                    Data transferredValue = row.getData(transformerElement.getValueColumn().getColumnName());
                    RowToColumnTargetColumnContainer targetContainer = targetContainers.get(value);
                    // Negation happens only for NumericData; non-numeric values pass through
                    // unchanged even when inversion is set.
                    if (targetContainer.isInvertValue() && transferredValue instanceof NumericData) {
                        transferredValue = ((NumericData<?>)transferredValue).negate();
                    }
                    // The target column name is first resolved through replace with the script
                    // context. The value is then passed through the target data type's accept.
                    modifiedRow.set(transformerElement.replace(targetContainer.getColumnName(), scriptContext),
                            targetContainer.getDataTypeBuilder().getDataType().accept(transferredValue));
                    if (!transformerElement.isDeleteBaseColumns()) {
                        modifiedRow.set(columnName, value);
                    }
                } else {
                    // With RAISE_ERROR the first unknown key ends the whole transformation.
                    if (transformerElement.getErrorHandling() == ErrorHandling.RAISE_ERROR) {
                        throw new ScriptExecutionException(
                                UIText.textDE("Unbekannter Schlüssel '%1' in der Schlüsselspalte gefunden!")
                                        .param("%1", value).build());
                    }
                    if (unknownKeyCounts.containsKey(value)) {
                        // Increments the existing count; a second row with unknown key "X" moves
                        // its entry from 1 to 2.
                        unknownKeyCounts.put(value, unknownKeyCounts.remove(value) + 1);
                    } else {
                        unknownKeyCounts.put(value, 1);
                    }
                    unknownRowCount++;
                    // Returning here skips write(), so an unknown-key row produces no output row.
                    return;
                }
            } else if (columnName.equals(transformerElement.getValueColumn().getColumnName())) {
                // With base columns deleted, the value column is left out because its content now
                // lives in the target column.
                if (transformerElement.isDeleteBaseColumns()) {
                    continue;
                } else {
                    modifiedRow.set(columnName, value);
                }
            } else {
                modifiedRow.set(columnName, value);
            }
        }
        modifiedRow.write();
    }

    @Override
    public void flush(OutputDataRow workbenchRow) throws ScriptExecutionException {
        // Nothing is reported when no unknown key was seen.
        if (unknownRowCount == 0) {
            return;
        }
        UITextBlockGlobalBuilder messageBuilder = UITextBlockGlobalBuilder.create();

        // Three rows that all carry key "X" give "3 Datensätze mit einem unbekannten Schlüssel".
        // Keys X, X and Y give "3 Datensätze mit 2 unbekannten Schlüsseln".
        if (unknownKeyCounts.keySet().size() == 1) {
            messageBuilder.append(UIText.iif(unknownRowCount == 1)
                    .thenDE("Datensatz mit einem unbekannten Schlüssel gefunden:")
                    .otherwise("%1 Datensätze mit einem unbekannten Schlüssel gefunden:")
                    .param("%1", unknownRowCount)
                    .build());
        } else {
            messageBuilder.append(UIText.textDE("%1 Datensätze mit %2 unbekannten Schlüsseln gefunden:")
                    .param("%1", unknownRowCount)
                    .param("%2", unknownKeyCounts.size())
                    .build());
        }
        messageBuilder.appendLine();

        // Adds one line per unknown key with its row count, in HashMap iteration order.
        for (Map.Entry<Data, Integer> entry : unknownKeyCounts.entrySet()) {
            messageBuilder.append(UIText.iif(entry.getValue() == 1).thenDE("- %1 (1 Datensatz)")
                    .otherwise("- %1 (%2 Datensätze)").param("%1", entry.getKey()).param("%2", entry.getValue())
                    .build());
            messageBuilder.appendLine();
        }

        // log the collected message according to the configured error handling
        try {
            // Only the three LOG_ modes produce output; every other mode discards the message.
            switch (transformerElement.getErrorHandling()) {
            case LOG_DEBUG:
                logger.logDebug(messageBuilder.toUITextBlock());
                break;
            case LOG_INFO:
                logger.logInfo(messageBuilder.toUITextBlock());
                break;
            case LOG_WARNING:
                logger.logWarning(messageBuilder.toUITextBlock());
                break;
            default:
                // do nothing
            }
        } catch (UserAbortedException e) {
            // An abort raised by the logger is rethrown as a ScriptExecutionException, so callers
            // see a single exception type.
            throw new ScriptExecutionException(e);
        }
    }

    @Override
    public void cleanup(Throwable t) throws Exception {
        // Only the key lookup is emptied here; init fills it again.
        targetContainers.clear();
    }
}
