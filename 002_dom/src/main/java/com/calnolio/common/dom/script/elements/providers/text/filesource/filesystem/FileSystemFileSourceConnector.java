/*
 * Reads a file from the local file system whose path comes from the connection configuration's
 * file URI, after element.replace has been applied to it with the context. The container argument
 * is never consulted, and debug logging does nothing. Both the stream and the URI go through
 * resolvePath, so for a given element and context they name the same location.
 */
package com.calnolio.common.dom.script.elements.providers.text.filesource.filesystem;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceConnector;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ln.base_data.Data;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIPath;
import ln.base_encode.DecodingException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

public class FileSystemFileSourceConnector implements FileSourceConnector<FileSystemFileSourceContainer> {

	private final FileSystemConnectionConfig connectionConfig;

	public FileSystemFileSourceConnector(FileSystemConnectionConfig connectionConfig) {
		this.connectionConfig = connectionConfig;
	}

	@Override
	public InputStream createInputStream(PipelineEntryElement element, @Nullable ScriptExecutionContext context,
	                                     FileSystemFileSourceContainer container) throws ScriptExecutionException {
		try {
			// Opens the resolved file behind a 65536-byte (64 KiB) buffer; a missing or unreadable
			// file arrives as an IOException and is rethrown wrapped.
			return new BufferedInputStream(new FileInputStream(resolveFile(element, context)), 65536);
		} catch (IOException e) {
			throw new ScriptExecutionException(e);
		}
	}

	@Override
	public void logDebugDetails(ProcessLogger logger, PipelineEntryElement element,
	                            @Nullable ScriptExecutionContext context, FileSystemFileSourceContainer container) {
	}

	@Override
	public FileURI getURI(PipelineEntryElement element, @Nullable ScriptExecutionContext context,
	                            FileSystemFileSourceContainer container) throws ScriptExecutionException {
		try {
			// The resolved path string is decoded by URIPath's type decoder and wrapped as a
			// FileURI; a path that does not decode becomes a ScriptExecutionException.
			return FileURI.valueOf((URIPath) URIPath.TYPE.decode(resolvePath(element, context)));
		} catch (DecodingException e) {
			throw new ScriptExecutionException(e);
		}
	}

	private File resolveFile(PipelineEntryElement element, ScriptExecutionContext context)
			throws ScriptExecutionException {

		String path = resolvePath(element, context);

		try {
			// An empty path after replacement is rejected with a UI message reporting invalid
			// connection information, instead of creating a File for it.
			if (path.isEmpty()) {
				throw new ScriptExecutionException((Data) UIText.DE("Die Verbindungsinformation ist ung\u00fcltig!"));
			}

			return new File(path);
		} catch (ScriptExecutionException e) {
			throw asScriptException(e);
		}
	}

	private String resolvePath(PipelineEntryElement element, ScriptExecutionContext context) {

		FileURI fileURI = connectionConfig.getFileURI();
		return element.replace(fileURI.getPath().stringValue(), context);
	}

	private static ScriptExecutionException asScriptException(ScriptExecutionException e) {
		return e;
	}
}
