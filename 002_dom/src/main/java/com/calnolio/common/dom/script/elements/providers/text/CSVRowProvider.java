/*
 * Streams a delimited text source into output rows, one row per parsed record. init resolves the
 * configured file and CSV settings against the execution context into per-run copies, opens a
 * decoding line reader over the resolved input stream, and fixes the transformer's input column to
 * the first metadata column. start then drives a CSVParser over that reader and converts each
 * value to its column's type, as a number, a date or generic data. cleanup closes the reader. The
 * reader and the resolved transformer settings are fields set in init, so init has to run before
 * start and cleanup.
 */
package com.calnolio.common.dom.script.elements.providers.text;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.DataRowProvider;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.transformers.text.csv.CSVTextTransformerContainer;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.csv.CSVParser;
import com.calnolio.lisa.util.csv.CSVParserException;
import com.calnolio.lisa.util.csv.ConverterUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

final class CSVRowProvider extends DataRowProvider {
    //-------------------------------------------------------------------------
    // members
    //-------------------------------------------------------------------------

    private CSVTextProviderUtil.LineFilterReader lineReader;

    private final ProcessLogger logger;
    private final CSVFileProviderElement fileProviderElement;
    private final TextFileProviderContainer container;
    private final CSVTextTransformerContainer transformerContainer;
    /**
     * Per-run copy produced in init. start and setColumnValue read separators, delimiters and
     * formats from this copy, never from transformerContainer.
     */
    private CSVTextTransformerContainer transformerResultContainer;

    //-------------------------------------------------------------------------
    // init methods
    //-------------------------------------------------------------------------

    CSVRowProvider(final ProcessLogger logger, final CSVFileProviderElement fileProviderElement, final TextFileProviderContainer container, final CSVTextTransformerContainer transformerContainer) {
        super(logger);
        this.logger = logger;
        this.fileProviderElement = fileProviderElement;
        this.container = container;
        this.transformerContainer = transformerContainer;
    }

    //-------------------------------------------------------------------------
    // overridden: AbstractRowProvider
    //-------------------------------------------------------------------------
    @Override
    public void init(final ScriptExecutionContext context, final DataRowMetaData metaData) throws ScriptExecutionException {
        // Works on a per-run copy of the file settings, with encoding and row separator resolved
        // for this context.
        TextFileProviderContainer resultContainer = container.createResultContainer(fileProviderElement, context,
                context.getDataProvider());
        transformerResultContainer = transformerContainer.createResultContainer(fileProviderElement, context);
        // getUpdatedFileSourceContainer pushes the source settings into the execution properties
        // map before they are logged; createInputStream runs the same update again on the same
        // container.
        FileSourceContainer sourceContainer =
                resultContainer.getUpdatedFileSourceContainer(context.getScriptEngine().getExecutionPropertiesMap());
        resultContainer.getFileSourceType().
                createFileSourceConnector(fileProviderElement, context).
                logDebugDetails(logger, fileProviderElement, context,
                                sourceContainer);
        // create input stream with fileproviderelement
        InputStream inputStream = null;
        try {
            inputStream = resultContainer.createInputStream(fileProviderElement, context,
                    context.getScriptEngine().getExecutionPropertiesMap());
            // The encoding name comes from the resolved copy. An unknown name fails here, after
            // the stream has already been opened, which is why the catch block closes it.
            InputStreamReader reader = new InputStreamReader(inputStream, resultContainer.getEncoding());
            lineReader = new CSVTextProviderUtil.LineFilterReader(reader, resultContainer, -1);
        } catch (UnsupportedEncodingException ex) {
            try {
                // inputStream is non-null here, because in this block only the InputStreamReader
                // constructor throws UnsupportedEncodingException.
                inputStream.close();
            } catch (IOException ex2) {
                Logger.fatal(ex2);
            }
            // The exception message is substituted for %1 in the user-facing error.
            throw new ScriptExecutionException((Data) UIText.textDE("Die individuelle Zeichensatzkodierung mittels '%1' wird nicht unterstützt.")
                    .param("%1", (Data) Text.valueOf(ex.getMessage())).build());
        }
        // set default column
        transformerResultContainer.setInputColumn(metaData.getColumnName(0));
        metaData.ensureColumnsAvailable(new String[]{transformerResultContainer.getInputColumn()});
    }

    @Override
    public void start(OutputDataRow target) throws ScriptExecutionException {
        try {
            // The parser takes its separator, value delimiter and escape settings, with their
            // on/off flags, from the resolved copy and reads lines through the filtering reader.
            CSVParser parser =
                    new CSVParser(transformerResultContainer.getColumnSeperator(),
                            transformerResultContainer.getColumnValueDelimiter(),
                            transformerResultContainer.getEscapeCharacter(),
                            transformerResultContainer.getUseEscapeCharacter(),
                            transformerResultContainer.getUseColumnValueDelimiter(),
                            lineReader
                    );
            // get the rows and fill the table
            while (parser.hasMoreValues()) {
                // Each call yields the values of one record, and writeRow maps them to columns by
                // position.
                writeRow(target, parser.nextColumnValues());
            }
        } catch (UserAbortedException | IOException | CSVParserException ex) {
            // Abort, read and parse failures all surface as ScriptExecutionException, which ends
            // the run.
            throw new ScriptExecutionException(ex);
        }
    }

    @Override
    public void cleanup(Throwable throwable) throws Exception {
        // Releases the reader that init opened.
        lineReader.close();
    }

    //-------------------------------------------------------------------------
    // private methods
    //-------------------------------------------------------------------------

    private void writeRow(OutputDataRow target, List<String> rowColumns) throws UserAbortedException,
            ScriptExecutionException, IOException {

        // Values are assigned by position. Values beyond the column count are dropped, and columns
        // past the end of a short record are not set by this loop. Example: with 5 values and 3
        // columns, only values 0 to 2 are written.
        DataRowMetaData metaData = target.getMetaData();
        Iterator<String> it = rowColumns.iterator();
        for (int index = 0; it.hasNext() && index < metaData.getColumnCount(); index++) {
            String value = it.next();
            setColumnValue(value, target, metaData.getDataType(index), index);
        }
        // write runs once per record, even when the record yielded no values.
        target.write();
    }

    /**
     * @throws ScriptExecutionException if a value does not fit the target data type
     */
    private void setColumnValue(String value, OutputDataRow target,
                                UserDefinedDataType dataType,
                                int column) throws ScriptExecutionException {
        // The type is tested in order: first a numeric type, detected by its NIL value being
        // NumericData, then a Date base type, and otherwise generic conversion from the text.
        if (dataType.NIL() instanceof NumericData) {
            // The number is parsed with the configured decimal separator and thousands marker, and
            // the result is then converted to the exact column type.
            Double nmbr =
                    ConverterUtil.convertNumberIgnoreException(value,
                            transformerResultContainer.getDecimalSeperator(), transformerResultContainer.getThousandsGroupMarker());
            target.set(column, DataUtil.convertValue(dataType, nmbr));
        } else if (Util.equals(dataType.getBaseDataType(), Date.TYPE)) {
            // Dates are parsed with the configured date format and set directly, without
            // DataUtil.convertValue.
            target.set(column,
                    ConverterUtil.convertDateEntry(transformerResultContainer.getDateFormat(), value));
        } else {
            target.set(column, DataUtil.convertValue(dataType, value));
        }
    }
}
