/*
 * Turns a text column holding XML (or HTML, when enabled) into output rows by running a SAX parse
 * on a background thread while the pipeline keeps delivering input rows. init resolves the
 * settings and starts the parse task. transform queues each non-empty cell value in
 * pendingStrings, and QueuedTextInputStream feeds those values to the parser as one continuous
 * byte stream. XmlRowHandler places parsed rows in pendingRows, and writeRows copies them to the
 * output. flush must run last: it marks the input finished, waits for the parse and writes the
 * remaining rows.
 */
package com.calnolio.common.dom.script.elements.transformers.text.xml;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.xml.HTMLToXMLHelper;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.SAXParser;

import ln.base_util.StringUtil;
import ln.base_util.ThreadUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.XMLUtil;

import org.xml.sax.InputSource;

final class XMLTextDataRowTransformer extends DataRowTransformer {
    /**
     * Used both to encode queued strings into bytes in QueuedTextInputStream.read and to decode
     * them again for the parser, so the two sides always agree.
     */
    private static final String ENCODING = "UTF-8";

    private String inputColumn;
    private List<String> attributes;
    private boolean useHTML;

    private final XMLTextTransformerElement element;
    private final XMLTextSettings settings;
    /**
     * Producer is transform on the pipeline thread, consumer is QueuedTextInputStream on the parse
     * thread; the concurrent queue lets both sides touch it without locking.
     */
    private final ConcurrentLinkedQueue<String> pendingStrings = new ConcurrentLinkedQueue<>();
    /**
     * Filled by XmlRowHandler on the parse thread and drained by writeRows on the thread that
     * calls transform or flush.
     */
    private final ConcurrentLinkedQueue<MutableInputDataRow> pendingRows = new ConcurrentLinkedQueue<>();
    /**
     * Volatile so that the parse thread, spinning in QueuedTextInputStream.read, sees the value
     * set by flush or cleanup on another thread.
     */
    private volatile boolean finished = false;

    private Future<Void> parseTask;
    private ProcessLogger logger;

    public XMLTextDataRowTransformer(ProcessLogger logger, XMLTextTransformerElement element, XMLTextSettings settings) {
        super(logger);
        this.element = element;
        this.settings = settings;
        this.logger = logger;
    }

    @Override
    public void init(ScriptExecutionContext context, DataRowMetaData inputMeta, DataRowMetaData outputMeta) throws ScriptExecutionException {
        // This local copy, with attribute names resolved against the run context, shadows the
        // field; only the copy is read from here on.
        XMLTextSettings settings = this.settings.copyResolved(this.element, context);

        useHTML = settings.getUseHTML();
        attributes = settings.getUseAttributes() ? settings.getAttributes() : Collections.emptyList();

        inputColumn = settings.getInputColumn();
        inputMeta.ensureColumnsAvailable(inputColumn);
        // The parser starts at once and blocks in QueuedTextInputStream until the first value is
        // queued, so parsing overlaps with incoming rows.
        parseTask = startParsing(outputMeta);
    }

    @Override
    public void transform(InputDataRow inputData, OutputDataRow outputData) throws ScriptExecutionException {
        String currentValue = inputData.getString(inputColumn);
        // Values that StringUtil.isEmpty rejects are never queued, so the reader never receives a
        // zero-length buffer.
        if (!StringUtil.isEmpty(currentValue)) {
            pendingStrings.add(currentValue);
        }
        // With HTML input, rows are written only in flush; otherwise each call also writes any
        // rows the parser has produced so far.
        if (!useHTML) {
            writeRows(outputData);
        }
    }

    @Override
    public void flush(OutputDataRow outputData) throws ScriptExecutionException {
        // This must come before awaitParse: the reader returns end of stream only once finished is
        // set, so without it parseTask.get() would wait forever.
        finished = true;
        awaitParse();
        writeRows(outputData);
    }

    @Override
    public void cleanup(Throwable previousError) throws Exception {
        finished = true;
        if (parseTask != null) {
            // Setting finished lets a waiting reader end; cancel(true) also interrupts the parse
            // thread if it is still running.
            parseTask.cancel(true);
        }
    }

    private void awaitParse() throws ScriptExecutionException {
        try {
            parseTask.get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            // A parse failure thrown inside the task reaches here as an ExecutionException and is
            // passed on as a script error.
            throw new ScriptExecutionException(e);
        }
    }

    private Future<Void> startParsing(final DataRowMetaData outputMeta) {
        // One thread is created per run. shutdown() right after submit does not cancel the queued
        // task; it only lets the thread end once the task completes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Void> task = executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                InputStream textInStream = new QueuedTextInputStream();
                try {
                    if (useHTML) {
                        textInStream = HTMLToXMLHelper.convert(textInStream, ENCODING, logger);
                    }

                    SAXParser parser = XMLUtil.createSAXParser();
                    XmlRowHandler xmlHandler = new XmlRowHandler(pendingRows, outputMeta, attributes);
                    // The standard SAX lexical-handler property routes lexical events such as
                    // comments and CDATA boundaries to the same handler.
                    parser.setProperty("http://xml.org/sax/properties/lexical-handler", xmlHandler);
                    InputSource is = new InputSource(new InputStreamReader(textInStream, ENCODING));
                    is.setEncoding(ENCODING);

                    parser.parse(is, xmlHandler);
                } finally {
                    // Closes the outermost stream, which is the HTML converter's stream when
                    // useHTML is set.
                    textInStream.close();
                }
                return null;
            }
        });
        executor.shutdown();
        return task;
    }

    private void writeRows(OutputDataRow outputData) throws ScriptExecutionException {
        try {
            MutableInputDataRow source;
            // Drains only what is queued at this moment; rows the parser adds later are written by
            // a later transform or flush.
            while ((source = pendingRows.poll()) != null) {
                outputData.load(source);
                outputData.write();
            }
        } catch (ScriptExecutionException e) {
            throw asScriptException(e);
        }
    }

    private static ScriptExecutionException asScriptException(ScriptExecutionException e) {
        return e;
    }

    /**
     * Presents all queued values, joined end to end, as a single byte stream, so the values of
     * consecutive rows reach the parser as one document.
     */
    private final class QueuedTextInputStream extends InputStream {
        private byte[] buffer;
        private int position;

        @Override
        public int read() throws IOException {
            if (buffer == null) {
                // wait until text is queued or the input is finished
                while (true) {
                    // Sleeps in 100 ms steps while nothing is queued and the input is not finished
                    // yet.
                    if (pendingStrings.peek() == null && !finished) {
                        ThreadUtil.sleep(100);
                    } else {
                        break;
                    }
                }
                String next = pendingStrings.poll();
                buffer = next != null ? next.getBytes(ENCODING) : null;
                // End of stream is reported only when the queue is empty and finished is set.
                if (buffer == null && finished) {
                    return -1;
                }
                position = 0;
            }
            assert buffer != null;
            // The mask maps signed bytes to 0..255; for example, byte -61 becomes 195. After the
            // last byte of a 4-byte value is read (position 4), buffer is reset so the next call
            // fetches a new string.
            int result = buffer[position++] & 0xFF;
            if (position == buffer.length) {
                buffer = null;
            }
            return result;
        }
    }
}
