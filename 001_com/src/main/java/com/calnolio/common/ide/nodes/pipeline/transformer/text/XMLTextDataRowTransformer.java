/*
 * Feeds the text values of one input column into a single XML parse that runs on a background
 * thread, and writes out the rows that parse produces. `transform` queues each non-empty text.
 * `QueuedTextInputStream` joins the queued texts into one UTF-8 byte stream, so all input rows
 * together form one document, optionally passed through HTML-to-XML conversion first.
 * `XMLTextSaxHandler` adds rows to `pendingRows`, which are written during `transform` when HTML
 * is off and always in `flush`. `init` must run before `transform`, because it reads the column
 * settings and starts the parse task.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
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
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.SAXParser;

import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_util.StringUtil;
import ln.base_util.ThreadUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.XMLUtil;

import org.xml.sax.InputSource;

final class XMLTextDataRowTransformer extends IDEDataRowTransformer {

	/**
	 * Charset used both to turn queued texts into bytes and to decode those bytes for the parser,
	 * so the two sides agree.
	 */
	private final static String ENCODING = "UTF-8";

	/**
	 * Texts handed from the caller's thread to the parse thread; a concurrent queue because both
	 * threads touch it.
	 */
	private final ConcurrentLinkedQueue<String> pendingTexts = new ConcurrentLinkedQueue<>();
	/**
	 * Rows added by the SAX handler on the parse thread and drained by `flushRows` on the caller's
	 * thread.
	 */
	private final ConcurrentLinkedQueue<MutableInputDataRow> pendingRows = new ConcurrentLinkedQueue<>();
	/**
	 * Set in flush or cleanup; tells the input stream that no more text will arrive so it can report end
	 * of stream.
	 */
	private volatile boolean finished = false;

    private final XMLTextTransformerNode node;
    private final XMLTextTransformerContainer containerSource;

	/**
	 * Result of the background parse; an exception thrown there only shows up when `awaitParse`
	 * calls `get`.
	 */
	private Future<Void> parseTask;

	private ProcessLogger processLogger;

	private Name textColumn;
	private List<Name> extraColumns;
	private Bool htmlEnabled;

	public XMLTextDataRowTransformer(ProcessLogger processLogger, XMLTextTransformerNode node, XMLTextTransformerContainer containerSource) {
		super(processLogger);
		this.processLogger = processLogger;
        this.node = node;
        this.containerSource = containerSource;
	}

	@Override
    public void init(IDEExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
	    XMLTextTransformerContainer container = containerSource.resolveCopy(this.node, context.getExternalAccessManager().getNodeResolver(), context.getDataProvider());
		try {
			htmlEnabled = container.getUseHtml();
			// An empty list makes the handler skip attribute copying entirely.
			extraColumns = container.getUseAttributes().isTrue() ? container.getAttributesList() : Collections.emptyList();
			textColumn = container.getInputColumn();
			// Fails during setup if the text column is absent from the input, rather than on the
			// first row.
			inputMetaData.ensureColumnsAvailable(textColumn.stringValue());
		} catch(final ScriptExecutionException e) {
			throw unwrap(e);
		}

		// The parse thread starts now and waits inside `QueuedTextInputStream.read` until texts
		// arrive or `finished` is set.
		parseTask = startParsing(outputMetaData);
	}

	@Override
    public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
		final String text = inputDataRow.getString(textColumn.stringValue());
		try {
			// Empty texts are dropped, so they add no bytes to the stream.
			if(!StringUtil.isEmpty(text)) {
				this.pendingTexts.add(text);
			}
		} catch(final RuntimeException e) {
			throw unwrap(e);
		}

		try { // without HTML conversion, rows parsed so far are written right away
			if(this.htmlEnabled.isFalse()) {
				flushRows(outputDataRow);
			}
		} catch(final ScriptExecutionException e) {
			throw unwrap(e);
		}
	}

	@Override
    public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
		// Must be set before waiting: otherwise `read` keeps polling an empty queue, the parser
		// never sees end of stream, and `get` never returns.
		this.finished = true;
		awaitParse();
		// Writes the rows the parse produced after the last `transform`, or every row when HTML
		// conversion is on.
		flushRows(outputDataRow);
	}

    @Override
    public void cleanup(Throwable t) throws Exception {
		this.finished = true;
    }

	private void awaitParse() throws ScriptExecutionException {
		try {
			this.parseTask.get();
		} catch (final InterruptedException e) {
			// ignore
		} catch (final ExecutionException e) {
			// Parse failures such as malformed XML or I/O errors arrive here wrapped in
			// `ExecutionException`.
			throw new ScriptExecutionException(e);
		}
	}

	private Future<Void> startParsing(DataRowMetaData metaData) {
		// Calling `shutdown` right after `submit` still lets the submitted task run, and lets the
		// thread end once it finishes.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Void> task = executor.submit(() -> {
			InputStream inputStream = new QueuedTextInputStream();
			try {
				if (this.htmlEnabled.isTrue()) {
					inputStream = HTMLToXMLHelper.convert(inputStream, ENCODING, this.processLogger);
				}

				SAXParser parser = XMLUtil.createSAXParser();

				final XMLTextSaxHandler handler = new XMLTextSaxHandler(this.pendingRows, metaData, this.extraColumns);
				// Registering the handler as lexical handler is what makes `comment` callbacks
				// reach it.
				parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
				final InputSource inputSource = new InputSource(new InputStreamReader(inputStream, ENCODING));
				inputSource.setEncoding(ENCODING);
				parser.parse(inputSource, handler);
			} finally {
				// Closes the outermost stream, which is the converted one when HTML is enabled.
				inputStream.close();
			}

			return null;
		});
		executor.shutdown();
		return task;
	}

	private void flushRows(OutputDataRow outputDataRow) throws ScriptExecutionException {
		try {
			// Stops as soon as the queue is momentarily empty; rows the parser adds later wait for
			// the next call.
			while(this.pendingRows.peek() != null) {
				outputDataRow.load(this.pendingRows.poll());
				outputDataRow.write();
			}
		} catch(final ScriptExecutionException e) {
			throw unwrap(e);
		}
	}

	private static <E extends Exception> E unwrap(E e) {
		return e;
	}

	/**
	 * Returns the UTF-8 bytes of each queued text in turn with no separator, so `<a>` followed by
	 * `</a>` reads as `<a></a>`.
	 */
	private final class QueuedTextInputStream extends InputStream {

		private byte[] currentBytes;
		private int byteOffset;

		@Override
		public int read() throws IOException {
			if(this.currentBytes == null) {
				// Polls every 100 ms until a text is queued or `finished` is set.
				while(XMLTextDataRowTransformer.this.pendingTexts.peek() == null && !XMLTextDataRowTransformer.this.finished) {
					ThreadUtil.sleep(100L);
				}

				final String nextText = XMLTextDataRowTransformer.this.pendingTexts.poll();
				this.currentBytes = nextText != null ? nextText.getBytes(ENCODING) : null;
				// End of stream is reported only when the queue is empty and `finished` is true;
				// texts queued before `finished` are still read first.
				if(this.currentBytes == null && XMLTextDataRowTransformer.this.finished) {
					return -1;
				}
				this.byteOffset = 0;
			}

			assert this.currentBytes != null;

			final byte nextByte = this.currentBytes[this.byteOffset++];
			// After the last byte the array is dropped so the next call fetches the next text; for
			// `<a/>`, the fourth read brings the offset to 4, equal to the length.
			if(this.byteOffset == this.currentBytes.length) {
				this.currentBytes = null;
			}
			// Masking maps a signed byte to 0..255, e.g. byte -61 becomes 195, keeping -1 reserved
			// for end of stream.
			return nextByte & 0xFF;
		}
	}
}
