/*
 * Streams data rows to a REST resource as a tab-separated request body while the HTTP request is
 * already running, and for POST-style operations turns the CSV response into output rows. init
 * opens the connection, starts RequestWriter on the thread pool and queues two header lines;
 * transform queues one line per row; flush queues the end marker and waits for the request's
 * result. RequestWriter hands ResponseStream to the connection as the body, so the pool thread
 * reads from a queue that the caller's thread fills. That pool thread holds the lock for the whole
 * request, so cleanup's close waits on it.
 */
package com.calnolio.common.dom.script.elements.transformers.res;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.io.exceptionstream.EmbeddedExceptionInputStream;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_encode.CharEncoding;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_io_old.CharReader;
import ln.source.api.ScriptExecutionException;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.CSVRequestReader;
import calnolio.plaf.jre.service.res.messaging.DataField;

public class RESTDataRowTransformer extends DataRowTransformer {
    private static final String LINE_BREAK = "\n";
    private static final String TAB_SEPARATOR = "\t";
    /**
     * Guards the connection: creation, open, close and the whole request in RequestWriter.call run
     * under it, so close cannot run while a request is still inside call.
     */
    private final Object lock = new Object();
    private final ResConnection connection;
    private final RESTOperation operation;
    private final RequestWriter requestWriter;
    /**
     * Set by init and null before it, which cleanup checks; yields the response stream for POST
     * operations and null for UPDATE.
     */
    private Future<InputStream> responseFuture;

    public RESTDataRowTransformer(ProcessLogger logger, AbstractResourceTransformerElement element) {
        super(logger);
        synchronized (this.lock) {
            this.connection = ResConnection.createFromResource(element.getConnectionElement(), element.getResourceURI(), this);
        }
        this.operation = element.getRestOperation();
        this.requestWriter = new RequestWriter();
    }

    @Override
    public void init(ScriptExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
        synchronized (this.lock) {
            this.connection.open(context, outputMetaData);
        }
        // Submitted before any data is queued, so the request thread reads the body from the queue
        // while this thread is still filling it.
        this.responseFuture = ThreadPool.getInstance().submit(this.requestWriter);
        List<DataColumn> columns = inputMetaData.getDataColumnList();

        // Queues two header lines, the column names and then each column's base type encoder ID,
        // both tab-separated; for columns a and b the first line goes out as the chunks "a", "\tb"
        // and "\n".
        int i;
        for(i = 0; i < columns.size(); ++i) {
            DataColumn column = columns.get(i);
            this.requestWriter.addData((i > 0 ? "\t" : "") + column.getColumnName());
        }

        this.requestWriter.addData("\n");

        for(i = 0; i < columns.size(); ++i) {
            DataType type = columns.get(i).getDataType().getBaseDataType();
            this.requestWriter.addData((i > 0 ? "\t" : "") + Integer.toString(type.getEncoderID()));
        }

        this.requestWriter.addData("\n");
    }

    @Override
    public void transform(InputDataRow row, OutputDataRow outputDataRow) throws ScriptExecutionException {
        List<DataColumn> columns = row.getMetaData().getDataColumnList();

        for(int i = 0; i < columns.size(); ++i) {
            DataColumn column = columns.get(i);
            // Each value is encoded by its Data object and then URL-encoded before being joined
            // with tabs, and columns follow this row's own metadata order.
            this.requestWriter.addData((i > 0 ? "\t" : "") + Encodings.tokenToURLEncoded(row.getData(column.getColumnName()).encode()));
        }

        this.requestWriter.addData("\n");
    }

    @Override
    public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
        // Queues the end marker so ResponseStream.read returns -1 and the request can finish;
        // without it the get below would block.
        this.requestWriter.finishData();

        try {
            // Blocks until the request returns; a null stream comes from UPDATE, for which no
            // response rows are read.
            InputStream in = this.responseFuture.get();

            if (in != null) {
                this.readResponse(in, outputDataRow);
            }
        } catch (ExecutionException e) {
            // Unwraps the exception thrown inside RequestWriter.call so the caller sees the
            // request's own failure.
            throw new ScriptExecutionException(e.getCause());
        } catch (ResourceException | IOException | InterruptedException e) {
            throw new ScriptExecutionException(e);
        }
    }

    @Override
    public void cleanup(Throwable throwable) throws Exception {
        // Interrupts a request still waiting for body data so its thread gives up the lock.
        if (this.responseFuture != null) {
            this.responseFuture.cancel(true);
        }
        // Taken after the cancel, so close waits until the request thread has left call.
        synchronized(this.lock) {
            this.connection.close();
        }
    }

    /**
     * Reads the response as UTF-8 lines; each output column becomes a DataField from its name and
     * type, checkColumns matches them against the response, and every parsed row is written once.
     * When a value comes back null, set is skipped and the column keeps what the output row held
     * before.
     */
    private void readResponse(InputStream inputStream, OutputDataRow outputDataRow) throws IOException, ResourceException, DecodingException, ScriptExecutionException {
        CharReader reader = CharReader.createLFReader(new EmbeddedExceptionInputStream(inputStream), CharEncoding.UTF_8);
        CSVRequestReader csv = new CSVRequestReader(reader);
        DataRowMetaData metaData = outputDataRow.getMetaData();
        DataField[] fields = new DataField[metaData.getColumnCount()];

        for(int i = 0; i < metaData.getColumnCount(); ++i) {
            fields[i] = DataField.valueOf(metaData.getColumnName(i), metaData.getDataType(i), true);
        }

        csv.checkColumns(fields);

        while(csv.next()) {
            for(int i = 0; i < metaData.getColumnCount(); ++i) {
                Data data = csv.getData(fields[i], (Data)null);
                if (data != null) {
                    outputDataRow.set(i, data);
                }
            }

            outputDataRow.write();
        }

    }

    /**
     * Runs on the pool thread and owns the pipe that is both the request body and the target of
     * addData and finishData.
     */
    private final class RequestWriter implements Callable<InputStream> {
        private final ResponseStream pipe;

        private RequestWriter() {
            this.pipe = new ResponseStream();
        }

        @Override
        public InputStream call() throws Exception {
            synchronized(RESTDataRowTransformer.this.lock) {
                // EXECUTE and CREATE are both sent as POST and return the response body; UPDATE is
                // sent as PUT and returns null.
                switch(RESTDataRowTransformer.this.operation) {
                    case EXECUTE:
                    case CREATE:
                        return RESTDataRowTransformer.this.connection.executePost(this.pipe, "text/csv", "text/csv");
                    case UPDATE:
                        RESTDataRowTransformer.this.connection.executePut(this.pipe, "text/csv", "text/csv");
                        return null;
                    default:
                        throw new IllegalStateException("unknown operation: " + RESTDataRowTransformer.this.operation);
                }
            }
        }

        public void addData(String data) throws ScriptExecutionException {
            this.pipe.enqueue(data);
        }

        public void finishData() throws ScriptExecutionException {
            this.pipe.flush();
        }
    }

    // Streams queued text chunks as UTF-8 bytes until END_MARKER is taken from the queue.
    private static final class ResponseStream extends InputStream {
        /**
         * A plain Object compared through equals, which is identity here, so no queued string can
         * match it.
         */
        private static final Object END_MARKER = new Object();
        private final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        /**
         * Once set, every later read returns -1 without touching the queue.
         */
        private boolean closed = false;
        private byte[] buffer;
        /**
         * Index of the next byte in buffer; it is -1 with a null buffer before the first chunk is
         * taken.
         */
        private int position;

        private ResponseStream() {
            this.buffer = null;
            this.position = -1;
        }

        @Override
        public int read() throws IOException {
            if (this.closed) {
                return -1;
            } else if (this.buffer != null && this.position < this.buffer.length) {
                // Returns the byte as an unsigned value in the 0 to 255 range InputStream.read specifies.
                return this.buffer[this.position++] & 0xFF;
            } else {
                try {
                    // take blocks while the queue is empty; an interrupt becomes an
                    // IllegalStateException that fails the request.
                    Object nextRequestObject = this.queue.take();
                    if (nextRequestObject.equals(END_MARKER)) {
                        this.closed = true;
                        return -1;
                    } else {
                        this.buffer = ((String)nextRequestObject).getBytes(StandardCharsets.UTF_8);
                        this.position = 0;
                        // The recursive call returns the chunk's first byte; an empty string gives
                        // a zero-length buffer, so that call takes the next queue entry instead.
                        return this.read();
                    }
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private void enqueue(String data) throws ScriptExecutionException {
            try {
                // put only throws when the calling thread is interrupted, since the queue is
                // created without a capacity bound.
                this.queue.put(data);
            } catch (InterruptedException e) {
                throw new ScriptExecutionException(e);
            }
        }

        /**
         * The reader stops at the first marker, so anything queued after it is never sent.
         */
        public void flush() throws ScriptExecutionException {
            try {
                this.queue.put(END_MARKER);
            } catch (InterruptedException e) {
                throw new ScriptExecutionException(e);
            }
        }
    }
}
