/*
 * Base class for data row providers that read a text file line by line. init resolves the node's
 * file connection, opens an input stream through its source connector and decodes it with the
 * node's encoding. It then wraps the result in a LineFilterReader that starts at the configured
 * first data row and splits on the configured row separator. Subclasses pull lines through
 * readLine or getReader, and cleanup closes the reader, so init must run before any of these.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.connections.connectors.FileSourceConnector;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.file.IDECSVUtil;
import com.calnolio.common.ide.nodes.pipeline.file.TextFilePipelineNode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.util.csv.ConverterUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import ln.base_log.Logger;
import ln.source.api.ScriptExecutionException;

import lombok.SneakyThrows;

/**
 * data row provider base class for text file based providers
 */
public abstract class AbstractTextFileDataRowProvider<T extends AbstractIDENode & TextFilePipelineNode & TaskNode> extends IDEDataRowProvider {

    /**
     * Node that supplies the file connection, connection configuration, encoding, row separator
     * and first data row that are read in openSource.
     */
    private final T node;

    /**
     * Assigned only at the end of openSource, so it stays null until init has run; readLine,
     * getReader and cleanup all rely on it.
     */
    private IDECSVUtil.LineFilterReader reader;

    protected AbstractTextFileDataRowProvider(ProcessLogger processLogger, T node) {
        super(processLogger);
        this.node = node;
    }

    @Override
    public void init(IDEExecutionContext executionContext, DataRowMetaData outputMetaData) throws ScriptExecutionException {
        openSource(executionContext);
    }

    @Override
    public void cleanup(Throwable lastException) throws Exception {
        // Closes the LineFilterReader that openSource built around the connector's input stream.
        reader.close();
    }

    /**
     * read one line from the source file, filtered by the underlying LineFilterReader
     * @return the read line
     * @throws IOException
     */
    protected String readLine() throws IOException {
        return reader.readLine();
    }

    /**
     * @return the LineFilterReader used by this reader
     */
    protected IDECSVUtil.LineFilterReader getReader() {
        return reader;
    }

    /**
     * open access to the data file
     *
     * @param executionContext execution context to use for resolving connection
     * @throws ScriptExecutionException when an error occured during reader setup
     */
    @SneakyThrows
    private void openSource(IDEExecutionContext executionContext) throws ScriptExecutionException {
        // @SneakyThrows on this method lets any checked exception raised here or in the connector
        // calls propagate without being declared or wrapped; the assert is only evaluated when
        // assertions are enabled.
        FileBasedConnectionNode connectionNode = node.getFileConnection().getNode(executionContext.getExternalAccessManager().getNodeResolver());
        assert connectionNode != null;

        FileSourceConnector connector = connectionNode.getSourceConnector(executionContext.getDataProvider(),
                executionContext.getExternalAccessManager());
        connector.logDebugDetails(this, node.getConnectionConfiguration(),
                executionContext.getExternalAccessManager().getNodeResolver(), executionContext.getDataProvider());
        InputStream source = connector.createInputStream(node.getConnectionConfiguration(),
                executionContext.getExternalAccessManager().getNodeResolver(), executionContext.getDataProvider());

        InputStreamReader inStream;
        try {
            // The configured encoding may contain placeholders, which are resolved against the
            // node and the execution context before the text is used as a charset name; an unknown
            // name raises UnsupportedEncodingException.
            String encoding = node.getPlaceholderSupport().replace(node.getEncoding().stringValue(), node, executionContext);
            inStream = new InputStreamReader(source,
                    encoding);
        }
        catch (UnsupportedEncodingException e) {
            // The already opened source is closed before the encoding error is rethrown, and a
            // failure while closing is only logged, so the caller still receives the encoding
            // error wrapped in a ScriptExecutionException.
            try {
                source.close();
            }
            catch (IOException logOnly) {
                Logger.fatal(logOnly);
            }
            throw new ScriptExecutionException(e);
        }

        // Placeholders in the row separator are resolved first, then ConverterUtil replaces
        // special character sequences in the result, and that string is what LineFilterReader
        // splits on.
        String rowSeparator = ConverterUtil.replaceSpecialCharacters(node.getPlaceholderSupport().replace(node.getRowSeparator().stringValue(),
                executionContext.getExternalAccessManager().getNodeResolver(), executionContext.getDataProvider()));
        // The first data row is passed as a long, so the reader skips the lines before it and
        // returns lines only from that row onward.
        reader = new IDECSVUtil.LineFilterReader(inStream, node.getFirstDataRow().longValue(), rowSeparator);
    }
}
