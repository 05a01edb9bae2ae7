/*
 * Splits one text column of each input row into typed output columns, taking each field from fixed
 * character positions. init resolves the configured container against the execution context and
 * checks that its input column exists. transform reads that column and cuts one substring per
 * enabled field row. It converts each substring by the field's data type, using the container's
 * decimal separator, thousands marker and date format. init must run before transform, because
 * every later step reads the resolved container that init stores.
 */
package com.calnolio.common.dom.script.elements.transformers.text.fixedwidth;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.text.fixedwidth.FixedWidthTextTransformerContainer.FieldRow;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.csv.ConverterUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.Date;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

/**
 * DataRowTransformer which decomposes a text column in fixed width format to a structured format.
 */
final class FixedWidthTextRowTransformer extends DataRowTransformer {

  /**
   * Configuration as held by the element; it stays unresolved here and is only resolved against a
   * context in init.
   */
  private final FixedWidthTextTransformerElement         element;
  private final FixedWidthTextTransformerContainer       container;
  /**
   * Result of createResultContainer for the current run; null until init, then read by transform,
   * extractField and writeValue.
   */
  private       FixedWidthTextTransformerContainer       resolvedContainer;

  public FixedWidthTextRowTransformer(ProcessLogger processLogger,
                                      FixedWidthTextTransformerElement element,
                                      FixedWidthTextTransformerContainer container) {
    super(processLogger);
    this.element = element;
    this.container = container;
  }

  @Override
  public void init(ScriptExecutionContext context,
                   DataRowMetaData inputMetaData,
                   DataRowMetaData outputMetaData)
      throws ScriptExecutionException {
    // Resolving first is needed because the input column checked on the next line is taken from
    // the resolved container, not the stored one.
    resolvedContainer = container.createResultContainer(element, context);
    inputMetaData.ensureColumnsAvailable(new String[]{resolvedContainer.getInputColumn()});
  }

  @Override
  public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
    final String text = inputDataRow.getString(resolvedContainer.getInputColumn());
    // A blank input value produces no output row at all, whereas a row whose fields all come out
    // empty still writes one.
    if (StringUtil.isEmpty(text.trim())) {
      return;
    }

    // The loop runs by index rather than by element because extractField passes the index on to
    // FieldRow's position calculations over the whole row list.
    for (int i = 0; i < resolvedContainer.getFieldRows().size(); i++) {
      FieldRow fieldRow = resolvedContainer.getFieldRows().get(i);
      // Same filter the element uses to build its output metadata, so only declared output columns
      // get set.
      if (!isFieldEnabled(fieldRow)) {
        continue;
      }

      final String value = extractField(text, i);
      // Fields that lie beyond the text or are blank after trimming are left unset rather than
      // written as empty.
      if (value != null) {
        writeValue(value, outputDataRow, fieldRow.getDataTypeBuilder().getDataType(), fieldRow.getFieldName());
      }
    }
    outputDataRow.write();
  }

  @Override
  public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
    //nothing to do
  }

  @Override
  public void cleanup(Throwable error) throws Exception {
    //nothing to do
  }

  private boolean isFieldEnabled(FieldRow fieldRow) {
    return fieldRow.isRowEnabled() && fieldRow.getDataTypeBuilder() != null;
  }

  private String extractField(String text, int i) {
    // Positions from FieldRow become zero-based indexes by subtracting one: with text "ABCDE" and
    // positions 3 to 7, start is 2 and end 6; the end is clamped to 4, and the field is "CDE".
    final int startNumber = FieldRow.calculateStartNumber(resolvedContainer.getFieldRows(), i) - 1;
    int endNumber = FieldRow.calculateEndNumber(resolvedContainer.getFieldRows(), i) - 1;

    // The first clamp lets the next test reject fields that start past the text: positions 7 to 9
    // on five characters give start 6 and end 5, so the result is null.
    if (endNumber > text.length()) {
      endNumber = text.length();
    }

    if (endNumber < startNumber) {
      return null;
    }

    // The second clamp keeps the inclusive end a valid index; a field starting just after the last
    // character then yields an empty substring, which becomes null below.
    if (endNumber > text.length() - 1) {
      endNumber = text.length() - 1;
    }

    final String value = text.substring(startNumber, endNumber + 1).trim();
    return (StringUtil.isEmpty(value)) ? null : value;
  }

  private void writeValue(String value, OutputDataRow outputDataRow, UserDefinedDataType dataType, String columnName) throws ScriptExecutionException {

    // A type counts as numeric when its NIL value is NumericData; the text is normalised with the
    // container's separators, parsed as a Double and then converted to the column type.
    if (dataType.NIL() instanceof NumericData) {
      try {
        //number
        final Double numberValue = Double.valueOf(ConverterUtil
            .convertNumber(
                value, resolvedContainer.getDecimalSeparator(),
                resolvedContainer.getThousandsGroupMarker()
            ));

        outputDataRow.set(columnName, DataUtil.convertValue(dataType, numberValue));
      } catch (NumberFormatException e) {
        // A parse failure becomes a ScriptExecutionException whose message names the value and the
        // column; transform then ends before the row is written.
        throw new ScriptExecutionException(
            UITextBlock.textDE(
                "Die Zeichenkette '%1' kann nicht in das angegebene " +
                    "Zahlenformat der Spalte '%2' \u00fcberf\u00fchrt werden.")
                .param("%1", VarChar.valueOf(value))
                .param("%2", VarChar.valueOf(columnName))
                .build());
      }

    } else if (Util.equals(dataType.getBaseDataType(), Date.TYPE)) {
      //date
      outputDataRow.set(
          columnName,
          ConverterUtil.convertDateEntry(
              resolvedContainer.getDateFormat(), value
          ));
    } else {
      //text
      outputDataRow.set(columnName, DataUtil.convertValue(dataType, value));
    }
  }

}
