/*
 * Turns one input row into one output row per distinct key configured on the node's base columns.
 * transform reads each base column's value, optionally negates it, converts it to the value
 * column's data type and collects it in a map under that base column's key. Values that share a
 * key are summed when the value type is numeric; otherwise the call fails. Each map entry is then
 * written as a row that carries the input columns present in the output plus the key and value
 * columns. init must run before transform, because transform resolves the value type through the
 * execution context that init stores.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.columntorow;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.source.api.ScriptExecutionException;

class ColumnToRowDataRowTransformer extends IDEDataRowTransformer {

  private final ColumnToRowTransformerNode node;
  /**
   * Set by init and read by transform to reach the node resolver; it stays null until init has
   * run.
   */
  private IDEExecutionContext executionContext;

  ColumnToRowDataRowTransformer(ColumnToRowTransformerNode node, ProcessLogger processLogger) {
    super(processLogger);
    this.node = node;
  }

  @Override
  public void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
    this.executionContext = executionContext;
  }

  @Override
  public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException {
    // A LinkedHashMap keeps keys in the order their first base column appears, so the rows for one
    // input row come out in base column order.
    Map<Data, Data> keyValueMap = new LinkedHashMap<Data, Data>();
    UserDefinedDataType valueDataType = node.getValueColumnContainer().getDataTypeBuilder()
        .getUserDefinedDataType(executionContext.getExternalAccessManager().getNodeResolver());
    for (ColumnToRowBaseColumnContainer baseColumnDefinition : node.getBaseColumnContainers()) {
      Data currentData = inputRow.getData(baseColumnDefinition.getColumnName().stringValue());
      Data currentKeyValue = baseColumnDefinition.getValue();
      // Only numeric values are negated when the invert flag is set; non-numeric values pass
      // through unchanged.
      if (currentData instanceof NumericData && baseColumnDefinition.isInvertValue().isTrue()) {
        currentData = valueDataType.accept((Data) ((NumericData) currentData).negate());
      }
      // Example: base columns A=5 and B=3 both keyed "X" give one entry X=8; with invert set on B
      // the entry becomes X=2.
      if (keyValueMap.keySet().contains(currentKeyValue)) {
        // we aggregate
        if (valueDataType.NIL() instanceof NumericData) {
          // we could aggregate
          keyValueMap.put(currentKeyValue, valueDataType
              .accept((Data) ((NumericData) keyValueMap.get(currentKeyValue)).add((NumericData) valueDataType.accept(currentData))));
        } else {
          // we cannot aggregate on non numeric data
          throw new ScriptExecutionException((Data) UIText.DE("Aggregation ist nur f\u00fcr numerische Daten erlaubt!"));
        }
      } else {
        // we just insert the value
        keyValueMap.put(currentKeyValue, valueDataType.accept(currentData));
      }
    }
    // With no base columns configured the map is empty and this input row produces no output rows
    // at all.
    DataRowMetaData inputMetaData = inputRow.getMetaData();
    DataRowMetaData outputMetaData = outputRow.getMetaData();
    // now write all key value pairs to the correct rows
    for (Map.Entry<Data, Data> keyValuePair : keyValueMap.entrySet()) {
      // do not forget to transfer all other columns
      for (int i = 0; i < inputMetaData.getColumnCount(); i++) {
        // Input columns are copied again before every write, so each emitted row carries them;
        // columns absent from the output, such as deleted base columns, are skipped.
        String columnName = inputMetaData.getColumnName(i);
        if (outputMetaData.containsColumnName(columnName)) {
          outputRow.set(outputMetaData.getColumnIndex(columnName), inputRow.getData(i));
        }
      }
      // if we do not write data sets for empty columns we may skip the result
      if (node.getRemoveDataSetsForEmptyColumns().isFalse() || !keyValuePair.getValue().isNIL()) {
        // write the column value to the corresponding target column
        outputRow.set(node.getKeyColumnContainer().getColumnName().stringValue(), keyValuePair.getKey());
        outputRow.set(node.getValueColumnContainer().getColumnName().stringValue(), keyValuePair.getValue());
        // Reached only when the remove flag is false or the value is not NIL, so with the flag set
        // a key whose value is NIL emits no row.
        outputRow.write();
      }
    }
  }

  /**
   * transform writes every row itself, so there is nothing buffered to emit.
   */
  @Override
  public void flush(OutputDataRow outputRow) throws ScriptExecutionException {
    // nothing to do
  }

  @Override
  public void cleanup(Throwable cause) throws Exception {
    // nothing to do
  }

}
