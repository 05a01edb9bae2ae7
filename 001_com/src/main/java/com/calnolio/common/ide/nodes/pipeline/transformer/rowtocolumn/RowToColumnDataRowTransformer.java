/*
 * Spreads key/value rows into columns: for each input row, the content of the configured value
 * column is written into the target column chosen by the row's key. On the way it is optionally
 * negated and converted to the target's user-defined type. init must run before transform, since
 * it builds the key-to-target lookup from the node's target columns and keeps the execution
 * context used for conversion. Rows whose key has no target either end the run with an error, or
 * are skipped and counted; flush then reports those counts through the logger, and cleanup empties
 * the lookup.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;

class RowToColumnDataRowTransformer extends IDEDataRowTransformer {

  private final RowToColumnTransformerNode node;
  private final ProcessLogger logger;
  /**
   * For each unknown key, how many rows carried it; filled only when error handling is not
   * RAISE_ERROR, with keys compared by Data equality.
   */
  private final Map<Data, Integer> rowCountsByKey = new HashMap<>();
  private final Map<Data, RowToColumnTargetColumnContainer> targetContainersByKey = new HashMap<>();
  /**
   * Total of skipped rows over all unknown keys; flush does nothing while it is zero.
   */
  private int unknownKeyRowCount = 0;
  private IDEExecutionContext executionContext;

  RowToColumnDataRowTransformer(RowToColumnTransformerNode node, ProcessLogger logger) {
    super(logger);
    this.logger = logger;
    this.node = node;
  }

  @Override
  public void init(IDEExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData)
      throws ScriptExecutionException {

    executionContext = context;

    // A later container with an equal key value replaces an earlier one, so each key maps to
    // exactly one target column.
    for(RowToColumnTargetColumnContainer container : node.getTargetColumns()) {
      targetContainersByKey.put(container.getKeyValue(), container);
    }
  }

  @Override
  public void transform(final InputDataRow row, final OutputDataRow output) throws ScriptExecutionException {
    DataRowMetaData metaData = row.getMetaData();
    // Columns are handled in input metadata order, and the key and value column names are read
    // again from the node for every column.
    for(int i = 0; i < metaData.getColumnCount(); i++) {
      String columnName = metaData.getColumnName(i);
      Data columnValue = row.getData(columnName);
      if(columnName.equals(node.getKeyColumnContainer().getColumnName().stringValue())) {
        if(targetContainersByKey.keySet().contains(columnValue)) {
          Data value = row.getData(node.getValueColumnContainer().getColumnName().stringValue());
          RowToColumnTargetColumnContainer container = targetContainersByKey.get(columnValue);
          // Negation applies only to numeric values; other data is written unchanged even when
          // inversion is set.
          if(container.isInvertValue().isTrue() && value instanceof NumericData) {
            value = ((NumericData) value).negate();
          }
          // The value is converted by the container's user-defined data type, which is resolved
          // through the node resolver of the context saved in init, and stored under the target
          // column's name.
          output.set(
              container.getColumnName().stringValue(),
              container.getDataTypeBuilder()
                  .getUserDefinedDataType(executionContext.getExternalAccessManager().getNodeResolver())
                  .accept(value));
          if(node.getDeleteBaseColumns().isFalse()) {
            output.set(columnName, columnValue);
          }
        }
        else {
          // With RAISE_ERROR the first unknown key ends the run with an exception that names the
          // key.
          if(node.getErrorHandling() == ErrorHandling.RAISE_ERROR) {
            throw new ScriptExecutionException(
                UIText.textDE("Unbekannter Schlüssel '%1' in der Schlüsselspalte gefunden!")
                      .param("%1", columnValue)
                      .build()
            );
          }
          else {
            // Increments the per-key count; for example, a second row with key X turns the entry
            // X=1 into X=2.
            if(rowCountsByKey.containsKey(columnValue)) {
              int rowCount = rowCountsByKey.remove(columnValue);
              rowCountsByKey.put(columnValue, rowCount + 1);
            }
            else {
              rowCountsByKey.put(columnValue, 1);
            }
            unknownKeyRowCount++;
            // rows with an unknown key are skipped and not written
            return;
          }

        }
      }

      else if(columnName.equals(node.getValueColumnContainer().getColumnName().stringValue())) {
        // The value column is copied through only when base columns are kept; otherwise its
        // content appears solely in the target column.
        if(node.getDeleteBaseColumns().isFalse()) {
          output.set(columnName, columnValue);
        }
      }

      else /* other column */ {
        output.set(columnName, columnValue);
      }
    }
    // Every row except those with an unknown key reaches this write and yields one output row.
    output.write();
  }

  @Override
  public void flush(final OutputDataRow output) throws ScriptExecutionException {
    if(unknownKeyRowCount == 0) {
      return;
    }
    UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
    // With one distinct unknown key, the heading only varies between one and many rows; with
    // several keys it names both counts, e.g. 5 rows over 2 keys gives 5 and 2.
    if(rowCountsByKey.keySet().size() == 1) {
      builder.append(UIText
          .iif(unknownKeyRowCount == 1)
          .thenDE("Datensatz mit einem unbekannten Schlüssel gefunden:")
          .otherwise("%1 Datensätze mit einem unbekannten Schlüssel gefunden:")
          .param("%1", unknownKeyRowCount)
          .build());
    }
    else {
      builder.append(UIText.textDE("%1 Datensätze mit %2 unbekannten Schlüsseln gefunden:")
                .param("%1", unknownKeyRowCount)
                .param("%2", rowCountsByKey.size())
                .build());
    }
    builder.appendLine();
    // Adds one line per unknown key with its row count; the order follows HashMap iteration and is
    // not fixed.
    Iterator<Entry<Data, Integer>> mapEntryIterator = rowCountsByKey.entrySet().iterator();
    while(mapEntryIterator.hasNext()) {
      Entry<Data, Integer> entry = mapEntryIterator.next();
      builder.append(UIText.iif(entry.getValue().intValue() == 1)
          .thenDE("- %1 (1 Datensatz)")
          .otherwise("- %1 (%2 Datensätze)")
          .param("%1", entry.getKey())
          .param("%2", entry.getValue().intValue())
          .build());
      builder.appendLine();
    }
    try {
      // The summary is logged at the level chosen by error handling; any other mode, RAISE_ERROR
      // included, logs nothing.
      switch(node.getErrorHandling()) {
        case LOG_DEBUG:
          logger.logDebug(builder.toUITextBlock());
          break;
        case LOG_INFO:
          logger.logInfo(builder.toUITextBlock());
          break;
        case LOG_WARNING:
          logger.logWarning(builder.toUITextBlock());
          break;
        default:
          break;
      }
    }
    catch(UserAbortedException e) {
      // A user abort during logging is rethrown as a script execution error, the checked type
      // flush declares.
      throw new ScriptExecutionException(e);
    }

  }

  @Override
  public void cleanup(final Throwable previousException) throws Exception {
    targetContainersByKey.clear();
  }

}
