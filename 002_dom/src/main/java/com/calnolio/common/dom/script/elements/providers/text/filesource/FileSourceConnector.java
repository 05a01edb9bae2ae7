/*
 * Declares how one kind of file source is reached, typed by the container that holds its settings:
 * each method gets the pipeline element, an execution context that may be null, and that
 * container, and then opens the data as a stream, logs debug details or yields its URI.
 */
package com.calnolio.common.dom.script.elements.providers.text.filesource;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.InputStream;

import ln.base_data.uri.URIData;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

public interface FileSourceConnector<E extends FileSourceContainer> {

	InputStream createInputStream(PipelineEntryElement element,
			@Nullable ScriptExecutionContext context, E container) throws ScriptExecutionException;

	void logDebugDetails(ProcessLogger logger, PipelineEntryElement element,
			@Nullable ScriptExecutionContext context, E container) throws ScriptExecutionException;

	URIData getURI(PipelineEntryElement element, @Nullable ScriptExecutionContext context,
			E container) throws ScriptExecutionException;
}
