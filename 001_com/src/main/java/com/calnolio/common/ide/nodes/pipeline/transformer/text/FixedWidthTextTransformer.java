/*
 * Cuts the text of one configured input column into pieces at fixed character positions and writes
 * each piece, converted to its column's type, into the output row. The container passed to the
 * constructor is resolved in init against the data provider and node resolver, and transform reads
 * only that resolved result, so init must run before transform. For each row, every enabled text
 * part row that has a type builder is extracted by position, trimmed and set by field name.
 * Numeric, date and other types take separate conversion paths. Rows whose text is blank produce
 * no output row.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.sections.pipeline.transformer.text.TextPartRow;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.Date;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * Splits the text of an input column into fields of fixed positions.
 */
public class FixedWidthTextTransformer extends IDEDataRowTransformer {
    private final FixedWidthTextTransformerNode node;
    private final FixedWidthTextTransformerContainer container;
    /**
     * Null until init; holds what resolveContainer returned, and all later steps read it rather
     * than container.
     */
    private FixedWidthTextTransformerContainer config;
    /**
     * Kept from init so transform can resolve each part row's data type with the node resolver.
     */
    private IDEExecutionContext executionContext;

    public FixedWidthTextTransformer(ProcessLogger processLogger, FixedWidthTextTransformerNode node,
                                     FixedWidthTextTransformerContainer container) {
        super(processLogger);
        this.node = node;
        this.container = container;
    }

    @Override
    public void init(IDEExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData)
            throws ScriptExecutionException {
        config = container.resolveContainer(node, context.getDataProvider(), context.getExternalAccessManager().getNodeResolver());
        this.executionContext = context;
        // Fails at init if the configured input column is absent from the input.
        inputMetaData.ensureColumnsAvailable(new String[]{config.getInputColumn().stringValue()});
    }

    @Override
    public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
        String fixedWidthText = inputDataRow.getString(config.getInputColumn().stringValue());

        // Blank or all-whitespace text returns before write, so no output row is emitted for this
        // input row.
        if (StringUtil.isEmpty(fixedWidthText.trim())) {
            return;
        }

        // The list index i is passed on, not a count of enabled rows, because positions are
        // computed from the whole part row list.
        for (int i = 0; i < config.getTextPartRows().size(); i++) {
            TextPartRow textPartRow = config.getTextPartRows().get(i);
            if (isEnabledRow(textPartRow)) {
                String tmp = extractField(fixedWidthText, i);
                // Null means the field lay outside the text or was blank; the output field is then
                // left unset.
                if (tmp != null) {
                    setFieldValue(tmp, outputDataRow, textPartRow.getDataTypeBuilder().
                            getUserDefinedDataType(executionContext.getExternalAccessManager().getNodeResolver()),
                            textPartRow.getFieldName().stringValue());
                }
            }
        }

        // Exactly one output row per non-blank input row.
        outputDataRow.write();
    }

    /**
     * Nothing is buffered between rows, so flush and cleanup have no work.
     */
    @Override
    public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
    }

    @Override
    public void cleanup(@Nullable Throwable e) throws Exception {
    }

    private boolean isEnabledRow(TextPartRow textPartRow) {
        if (!textPartRow.isRowEnabled().isTrue()) {
            return false;
        }
        // Without a type builder no target type can be resolved, so the part is skipped.
        if (textPartRow.getDataTypeBuilder() == null) {
            return false;
        }
        return true;
    }

    private String extractField(String text, int i) {
        // start and end is specified by number -> -1
        int startPos = TextPartRow.calculateStartNumber(config.getTextPartRows(), i) - 1;
        // Configured positions are 1-based and inclusive; for text "ABCDEFGH", start 3 and end 5
        // give indices 2..4 and the field "CDE".
        int endPos = TextPartRow.calculateEndNumber(config.getTextPartRows(), i) - 1;
        endPos = Math.min(endPos, text.length());

        // field lies outside the text
        if (endPos < startPos) {
            // Example: text length 8, start 10, end 12 gives startPos 9 and endPos clamped to 8,
            // so the field is null.
            return null;
        }

        // end may lie beyond the last character of the text
        if (endPos > (text.length() - 1)) {
            // Example: text length 8, start 6, end 12 gives endPos 11, then 8, then 7, so
            // substring(5, 8) yields "FGH".
            endPos = (text.length() - 1);
        }

        String value = text.substring(startPos, endPos + 1);
        // Padding spaces are dropped; a field of only spaces becomes empty and returns null.
        value = value.trim();
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        return value;
    }

    private void setFieldValue(String rawValue, OutputDataRow dataRow, UserDefinedDataType udt, String fieldName)
            throws ScriptExecutionException {
        // Numeric types are parsed into a Double using the configured decimal separator and
        // thousands marker, then converted to the column's type.
        if (udt.NIL() instanceof NumericData) {
            Double numericData;
            try {
                numericData = TextTransformerUtil.convertNumber(rawValue, config.getDecimalSeparator()
                        .stringValue(), config.getThousandsGroupMarker().stringValue());
                dataRow.set(fieldName, DataUtil.convertValue(udt, numericData));
            } catch (NumberFormatException nfe) {
                // A NumberFormatException becomes a ScriptExecutionException naming the raw value
                // and the field, which ends transform for this row.
                throw new ScriptExecutionException((Data) UIText.textDE("Die Zeichenkette '%1' kann nicht in das angegebene Zahlenformat der Spalte '%2' überführt werden.").
                        param("%1", (Data) VarChar.valueOf(rawValue)).param("%2", (Data) VarChar.valueOf(fieldName)).build());
            }
        } else if (Util.equals(udt.getBaseDataType(), Date.TYPE)) {
            // Date base types are parsed with the configured date format.
            dataRow.set(fieldName, TextTransformerUtil.convertDateEntry(config.getDateFormat(), rawValue));
        } else {
            // Every other type is converted straight from the raw string.
            dataRow.set(fieldName, DataUtil.convertValue(udt, rawValue));
        }
    }
}
