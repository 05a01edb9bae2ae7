/*
 * Writes every incoming row to a CSV target and passes the same row on unchanged. init resolves
 * the configured file connection, gets a target connector and a print writer from it, and builds a
 * CSVWriter from the node's settings, with each text setting run through placeholder resolution
 * and special-character replacement. It then writes the header, so init must run before any
 * transform or flush call. transform appends one row per call, and flush closes the writer and
 * then finishes the connector. cleanup only closes the writer, and only if init got far enough to
 * create it.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.csv;

import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.connections.connectors.FileTargetConnector;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.csv.CSVWriter;
import com.calnolio.lisa.util.csv.ConverterUtil;
import com.calnolio.lisa.util.csv.Data2CSVColumn;
import com.calnolio.lisa.util.csv.DateFormat;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.PrintWriter;
import java.util.stream.Collectors;

import ln.base_data.text.Name;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * A DataRowTransformer which writes the incoming rows to a CSV file and passes them on unchanged.
 */
public class CSVFileDataRowTransformer extends IDEDataRowTransformer {

    /**
     * Source of every setting read in init and in the two factory methods; the values are read
     * when init runs.
     */
    private final CSVFileTransformerNode transformerNode;

    /**
     * Character stream to the target, created in init and closed by flush and by cleanup;
     * PrintWriter.close has no effect on an already closed stream, so the second close after a
     * normal run does nothing.
     */
    private PrintWriter writer;

    /**
     * Formats header and data rows onto writer; it is opened on writer in init before any row is
     * added.
     */
    private CSVWriter csvWriter;

    /**
     * Connector created in init from the resolved connection node; flush calls finish on it only
     * after writer has been closed.
     */
    private FileTargetConnector<IDEFileConnectionConfiguration> targetConnector;

    /**
     * Default constructor
     * 
     * @param logger
     *            The ProcessLogger
     * @param transformerNode
     *            the transformer node instance used to configure this data row transformer
     */
    CSVFileDataRowTransformer(final ProcessLogger logger, final CSVFileTransformerNode transformerNode) {
        super(logger);
        this.transformerNode = transformerNode;
    }

    @Override
    public void init(final IDEExecutionContext context, final DataRowMetaData inputMetaData,
            final DataRowMetaData outputMetaData)
            throws ScriptExecutionException {
        // If the resolver returns null, the assert fails only when assertions are enabled;
        // otherwise the call on node in the next line throws a NullPointerException.
        FileBasedConnectionNode node = transformerNode.getFileConnection()
                .getNode(context.getExternalAccessManager().getNodeResolver());
        assert node != null;
        targetConnector = node.getTargetConnector(context.getDataProvider(), context.getExternalAccessManager());
        // The encoding is resolved here for the debug log and the print writer; createCsvWriter
        // resolves the same setting again for the CSVWriter.
        String encoding = replacePlaceholders(context, transformerNode.getEncoding().stringValue());
        targetConnector.logDebugDetails(this, transformerNode.getConnectionConfiguration(),
                context.getExternalAccessManager().getNodeResolver(), context.getDataProvider(), encoding);
        // The writer must exist before openToWrite below, which binds the CSV writer to it.
        writer = targetConnector.createPrintWriter(transformerNode.getConnectionConfiguration(), encoding,
                context.getExternalAccessManager().getNodeResolver(), context.getDataProvider());
        csvWriter = createCsvWriter(context);
        csvWriter.openToWrite(writer);
        // The header is written once from the input metadata, before any data row; the two node
        // flags decide whether a column-name row and a column-type row are written.
        csvWriter.addHeader(inputMetaData, transformerNode.getIncludeColumnNameRow().booleanValue(),
                transformerNode.getIncludeColumnTypeRow().booleanValue());
    }

    @Override
    public void transform(final InputDataRow inputRow, final OutputDataRow outputRow) throws ScriptExecutionException {
        // The row is written before it is copied, so a failing write throws before the row reaches
        // the output.
        csvWriter.addRow(inputRow);
        outputRow.writeDirectly(inputRow);
    }

    @Override
    public void flush(final OutputDataRow outputRow) throws ScriptExecutionException {
        // Closing first flushes any buffered characters to the connector's stream before finish is
        // called; the output row is not used here.
        writer.close();
        targetConnector.finish();
    }

    @Override
    public void cleanup(@Nullable final Throwable e) throws Exception {
        // The null check covers a failure inside init before the writer was created; the
        // connector's finish is not called on this path.
        if (writer != null) {
            writer.close();
        }
    }

    /**
     * Creates an instance of {@link CSVWriter} with parameters according to the CSV transformer configuration
     * 
     * @param context
     *            the execution context
     * @return The new CSVWriter instance
     */
    private CSVWriter createCsvWriter(final IDEExecutionContext context) {
        // Argument order is encoding, row separator, column separator, selected column names as
        // plain strings, use-all flag, byte-order-mark flag and the column formatter.
        return new CSVWriter(
                replacePlaceholders(
                        context, transformerNode.getEncoding().stringValue()
                ),
                replacePlaceholders(
                        context, transformerNode.getRowSeparator().stringValue()
                ),
                replacePlaceholders(
                        context, transformerNode.getColumnSeparator().stringValue()
                ),
                transformerNode.getSelectedColumns().stream()
                        .map(Name::stringValue)
                        .collect(Collectors.toList()),
                transformerNode.getUseAllColumns().booleanValue(),
                transformerNode.getUseByteOrderMark().booleanValue(),
                createColumnFormatter(context));
    }

    /**
     * Creates an instance of {@link Data2CSVColumn}
     * 
     * @param context
     *            the execution context
     * @return A new Data2CSVColumn instance
     */
    private Data2CSVColumn createColumnFormatter(final IDEExecutionContext context) {
        // The separators come in the opposite order to createCsvWriter: column separator first,
        // then row separator. The date format name is converted with DateFormat.valueOf, which
        // throws IllegalArgumentException for a name that matches no constant. The quote-all flag
        // is passed negated, so true here means values are not all quoted. The delimiter and
        // escape character are each followed by their use flag, and the last argument is always
        // true.
        return new Data2CSVColumn(
                replacePlaceholders(
                        context, transformerNode.getColumnSeparator().stringValue()
                ),
                replacePlaceholders(
                        context, transformerNode.getRowSeparator().stringValue()
                ),
                replacePlaceholders(
                        context, transformerNode.getDecimalMark().stringValue()
                ),
                replacePlaceholders(
                        context, transformerNode.getThousandsSeparator().stringValue()
                ),
                DateFormat.valueOf(transformerNode.getDateFormat().stringValue()),
                transformerNode.getTimeFormat(),
                !transformerNode.getQuoteAll().booleanValue(),
                replacePlaceholders(
                        context, transformerNode.getColumnDataDelegate().getColumnValueDelimiter().stringValue()
                ),
                transformerNode.getColumnDataDelegate().getUseColumnValueDelimiter().booleanValue(),
                replacePlaceholders(
                        context, transformerNode.getColumnDataDelegate().getEscapeCharacter().stringValue()
                ),
                transformerNode.getColumnDataDelegate().getUseEscapeCharacter().booleanValue(),
                true
        );
    }

    /**
     * Replaces placeholders in a given String, and replaces the special characters in the resolved string
     * 
     * @param context
     *            the execution context
     * @param csvColumn
     *            The string
     * @return The string with resolved placeholders and replaced special characters
     */
    private String replacePlaceholders(final IDEExecutionContext context, final String csvColumn) {
        // Placeholders are resolved first and special characters replaced afterwards, so text
        // supplied by a placeholder also goes through the replacement.
        return ConverterUtil.replaceSpecialCharacters(
                transformerNode.getPlaceholderSupport()
                        .replace(
                                csvColumn,
                                context.getExternalAccessManager().getNodeResolver(),
                                context.getDataProvider()
                        )
        );
    }

}
