/*
 * Streams a text source one line at a time into output rows, placing each line as a VarChar value
 * in column 0 and writing the row. init resolves a per-execution container from the configured one
 * and passes the execution properties map to its file source container, whose default
 * implementation stores itself there. It then has the source's connector log debug details, opens
 * the input stream with the container's encoding and wraps it in a line filter reader. start
 * drains that reader and cleanup closes it, so init must run before either.
 */
package com.calnolio.common.dom.script.elements.providers.text;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.DataRowProvider;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.source.api.ScriptExecutionException;

/**
 * Data Row Provider for reading text-file line-by-line
 */
final class TextFileRowProvider extends DataRowProvider {
	private final TextFileProviderContainer container;
	private final ProcessLogger logger;
	/**
	 * Assigned only in init; start and cleanup both dereference it.
	 */
	private CSVTextProviderUtil.LineFilterReader reader;
	private final TextFileProviderElement element;

	TextFileRowProvider(ProcessLogger logger, TextFileProviderElement element,
			TextFileProviderContainer container) {
		super(logger);
		this.element = element;
		this.container = container;
		this.logger = logger;
	}

	@Override
	public void init(ScriptExecutionContext context, DataRowMetaData metaData) throws ScriptExecutionException {
		// The configured container acts as a template; this result is resolved against the
		// element, context and data provider, and it supplies the stream, encoding and filter
		// settings used below.
		TextFileProviderContainer textFileProviderContainer = container.createResultContainer(element,
				context, context.getDataProvider());
		textFileProviderContainer.getFileSourceContainer().updateByAndAddToExecutionProperties(context
				.getScriptEngine().getExecutionPropertiesMap());
		FileSourceContainer fileSourceContainer =
				container.getUpdatedFileSourceContainer(context.getScriptEngine().getExecutionPropertiesMap());
		container.getFileSourceType().createFileSourceConnector(element, context)
				.logDebugDetails(logger, element, context, fileSourceContainer);
		InputStream inputStream = null;
		InputStreamReader inputStreamReader;
		try {
			inputStream = textFileProviderContainer.createInputStream(element, context,
					context.getScriptEngine().getExecutionPropertiesMap());
			inputStreamReader = new InputStreamReader(inputStream, textFileProviderContainer.getEncoding());
		} catch (UnsupportedEncodingException e) {
			try {
				inputStream.close();
			} catch (IOException e1) {
				Logger.fatal(e1);
			}
			throw new ScriptExecutionException(e);
		}
		reader = new CSVTextProviderUtil.LineFilterReader(inputStreamReader, textFileProviderContainer, -1);
	}

	@Override
	public void start(OutputDataRow row) throws ScriptExecutionException {
		UserDefinedDataType type = UserDefinedDataType.valueOf(VarChar.TYPE);

		try {
			// Ends when readLine returns null at end of input; the same row object is refilled and
			// written once per line.
			for (; ; ) {
				String rowValue = CSVTextProviderUtil.readLine(reader);
					if (rowValue == null) {
						break;
					}

					row.set(0, DataUtil.convertValue(type, rowValue));
					row.write();
			}
		} catch (IOException e) {
			throw new ScriptExecutionException(e);
		}
	}

	@Override
	public void cleanup(Throwable exception) throws Exception {
		reader.close();
	}

	/**
	 * Returns the given exception unchanged.
	 */
	private static IOException passThrough(IOException e) {
		return e;
	}
}
