/*
 * Runs a resource transformer node during pipeline execution. init opens a ResConnection,
 * transform only buffers each input row, and flush serializes all buffered rows into one request,
 * sends it, and turns any response into output rows. The target is the RQL statement for
 * ExecuteRQLServiceTransformerNode; otherwise it is the node's resource URI or a composed
 * reference URI. Only columns marked true in the node's column usage mapping go into the header
 * and body. The request buffer is reset in init and after each flush, and cleanup closes the
 * connection.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.tasks.resource.ResConnection;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.web.shared.DifferentContentTypeHandler;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_connection.HTTPResponse;
import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.source.api.ScriptExecutionException;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.ColumnBasedRequestReader;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.ResponseResultHandler;

public class RESTDataRowTransformer extends IDEDataRowTransformer {
	/**
	 * Guards only the connection setup in init.
	 */
	private final Object lock = new Object();

	private final RESTOperation operation;
	private final AbstractResourceTransformerNode node;
	/**
	 * Assigned in init and set back to null by cleanup after closing.
	 */
	private ResConnection connection;

	/**
	 * Rows collect here from transform until flush; the list is cleared only in init.
	 */
	private List<InputDataRow> inputRows = new ArrayList<>();
	private List<DataColumn> columns;

	private IDEExecutionContext executionContext;

	/**
	 * Keyed by column identifier strings, taken once when the transformer is constructed.
	 */
	private Map<String, Boolean> columnUsageMapping;

	// exposes the internal buffer without copying; only the first size() bytes are valid
	private ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream() {
		@Override
		public synchronized byte[] toByteArray() {
			return buf;
		}
	};

	public RESTDataRowTransformer(ProcessLogger processLogger, AbstractResourceTransformerNode node) {
		super(processLogger);

		this.node = node;
		this.operation = node.getRESTOperation();
		this.columnUsageMapping = node.getColumnUsageMapping();
	}

	@Override
	public void init(IDEExecutionContext ideExecutionContext, DataRowMetaData inputDataRow, DataRowMetaData outputDataRow) throws ScriptExecutionException {
		synchronized (lock) {
			this.executionContext = ideExecutionContext;

			if (node instanceof ExecuteRQLServiceTransformerNode) {
				getProcessLogElement().setDebugDetails(((ExecuteRQLServiceTransformerNode) node).getRqlStatement());

				this.connection = ResConnection.createFromRQLStatement(
						(CalnoLioRQLConnectionNode) node.getConnectionNode(ideExecutionContext.getExternalAccessManager().getNodeResolver()),
						((ExecuteRQLServiceTransformerNode) node).getRqlStatement().stringValue());
			} else {
				// For individual input, the node's stored resource URI is used directly.
				if (node.isIndividualInput()) {
					this.connection = ResConnection.createFromResource(
							(CalnoLioRQLConnectionNode) node.getConnectionNode(ideExecutionContext.getExternalAccessManager().getNodeResolver()),
							node.getResourceURI().stringValue());
				} else {
					final String uri = node.composeReferenceURIString(ideExecutionContext);

					// An empty composed URI aborts init with a message that names the node.
					if (uri.equals("")) {
						throw new ScriptExecutionException(
								UITextBlock.textDE("Für das Element %1 konnte keine Ziel-URI bestimmt werden!").param("%1", node.getName()).build());
					}

					this.connection = ResConnection.createFromResource(
							(CalnoLioRQLConnectionNode) node.getConnectionNode(ideExecutionContext.getExternalAccessManager().getNodeResolver()),
							uri);
				}
			}

			// The connection is opened with the node's placeholder support before any rows arrive.
			connection.open(ideExecutionContext, node.getPlaceholderSupport());
		}

		this.requestBuffer.reset();
		this.inputRows.clear();
		// The input column list fixes the header columns and their order for later flushes.
		this.columns = inputDataRow.getDataColumnList();
	}

	@Override
	public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
		inputRows.add(inputDataRow);
	}

	@Override
	public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
		try {
			final HTTPResponse response = sendRequest();

			// Only POST operations return a response. For UPDATE, sendRequest returns null and the
			// buffered input rows are copied unchanged to the output.
			if (response != null) {
				readResponseRows(response, outputDataRow);
			} else {
				if (operation == RESTOperation.UPDATE) {
					for (InputDataRow inputDataRow : inputRows) {
						outputDataRow.writeDirectly(inputDataRow);
					}
				}
			}
		} catch (IOException | ResourceException e) {
			throw new ScriptExecutionException(e);
		} finally {
			// Resetting in finally means the next flush starts with an empty buffer even when
			// sending failed.
			requestBuffer.reset();
		}
	}

	@Override
	public void cleanup(Throwable cause) throws Exception {
		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
		}
	}

	private HTTPResponse sendRequest() throws IOException, ScriptExecutionException {
		// The lambda builds the whole request, header and body, for the content type it is given.
		return DifferentContentTypeHandler.get(contentType -> {
			writeHeaderContent(contentType, requestBuffer);

			for (InputDataRow dataRow : inputRows) { // create body
				writeDataRows(
						dataRow.getMetaData().getDataColumnList()
								.stream()
								.filter(this::isColumnUsed)
								.map(DataColumn::getColumnName)
								.map(dataRow::getData),
						contentType, requestBuffer);
			}

			// toByteArray returns the whole internal array, which may be longer than the data. For
			// example, 10 bytes written into a 32-byte array give a stream of exactly 10 bytes
			// because of size().
			ByteArrayInputStream input = new ByteArrayInputStream(requestBuffer.toByteArray(), 0, requestBuffer.size());

			switch (operation) {
				case EXECUTE:
				case CREATE:
					// EXECUTE and CREATE both POST; an X-Lock-Key header is added only for
					// CreateRQLResourceTransformerNode.
					return connection.executePost(input, contentType,
							(node instanceof CreateRQLResourceTransformerNode) ? Collections.singletonMap("X-Lock-Key", node.getHeaderLockKey(executionContext)) : Collections.emptyMap());
				case UPDATE:
					connection.executePut(input, contentType,
							(node instanceof UpdateRQLResourceTransformerNode) ? Collections.singletonMap("X-Lock-Key", node.getHeaderLockKey(executionContext)) : Collections.emptyMap());
					// The PUT result is discarded, so flush takes the pass-through branch.
					return null;
				default:
					throw new IllegalStateException("unknown operation: " + operation);
			}
		});
	}

	private void writeDataRows(Stream<Data> dataValues, String contentType, OutputStream output) throws IOException {
		ResponseResultHandler.createFromContentType(contentType).writeDataList(dataValues, output);
	}

	private void writeHeaderContent(String contentType, OutputStream output) throws IOException {
		List<String> names = columns
				.stream()
				.filter(this::isColumnUsed)
				.map(DataColumn::getColumnName)
				.collect(Collectors.toList());

		// Uses the same filter and order as names, so each type sits at the position of its column
		// name.
		List types = columns
				.stream()
				.filter(this::isColumnUsed)
				.map(column -> column.getDataType().getBaseDataType())
				.collect(Collectors.toList());

		ResponseResultHandler responseResultHandler = ResponseResultHandler.createFromContentType(contentType);

		responseResultHandler.writeHeaderContent(names, types, output);
	}

	private void readResponseRows(HTTPResponse response, OutputDataRow outputDataRow) throws IOException, ResourceException, ScriptExecutionException {
		ColumnBasedRequestReader requestReader = ColumnBasedRequestReader.createFromHTTPResponse(response);
		DataRowMetaData metaData = outputDataRow.getMetaData();
		// One DataField per output column, built from the output metadata, is passed to
		// checkColumns before any row is read.
		DataField[] fields = new DataField[metaData.getColumnCount()];

		for (int i = 0; i < metaData.getColumnCount(); i++) {
			fields[i] = DataField.valueOf(metaData.getColumnName(i), metaData.getDataType(i), false);
		}

		requestReader.checkColumns(fields);

		while (requestReader.next()) {
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				Data data = requestReader.getData(fields[i], null);

				// A null value skips set for that column before the row is written.
				if (data != null) {
					outputDataRow.set(i, data);
				}
			}

			outputDataRow.write();
		}
	}

	private boolean isColumnUsed(DataColumn dataColumn){
		// Columns missing from the mapping count as unused.
		return columnUsageMapping.getOrDefault(dataColumn.getIdentifier().stringValue(),false);
	}
}
