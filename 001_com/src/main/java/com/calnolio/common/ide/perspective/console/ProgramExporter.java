/*
 * Serializes the IDE program for a given main class into a temporary file. The file is named after
 * the main class node plus a fixed suffix, and it is written with the main class UUID and the
 * action handler's base revision number. The result is that temp file, or null when there is no
 * main class, when writing stops before completion, or on an I/O error or user abort; in the last
 * three cases the reason goes to the console buffer.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.util.filehandling.TempFile;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import ln.base_data.num.Int32;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProgramExporter {
	private static final String TEMP_FILE_SUFFIX=".tmp.lnapp";
	
	@Nullable
	@SneakyThrows
	static File exportProgram(@NotNull IDEContext context, IDEMainClass main, IDEConsolePerspective.ConsoleAppender infoBuffer) {
		final IDERootNode root = context.getIDEPanel().propRootNode().get();
		assert root != null;
		
		// Checked before the temp file is created, so a missing main class leaves no file behind.
		if (main == null) return null;
		final TempFile tempFile = new DefaultTempFile(main.getNodeName().stringValue() + TEMP_FILE_SUFFIX);
		tempFile.create();
		
		final ProcessLogger logger = new StringBufferProcessLogger();
		final Int32 revisionNum = context.getActionHandler().getBaseRevisionNumber();
		
		try {
			final boolean completed = IDESerializationUtil.writeIDEProgramToFile(tempFile.getFile(), logger, root, main.getUUID(), revisionNum);
			
			if (completed) {
				return tempFile.getFile();
			} else {
				// An incomplete write reports the collected log as a warning rather than returning
				// a partial file.
				infoBuffer.appendWarning(logger.getProcessLogElement().getToStringAsData());
				return null;
			}
		} catch (IOException | UserAbortedException exc) {
			infoBuffer.appendError(exc);
			return null;
		} finally {
			// Runs on every exit from the try block, including returns and caught or uncaught
			// exceptions, so the logger is stopped in each case.
			logger.stop();
		}
	}
}
